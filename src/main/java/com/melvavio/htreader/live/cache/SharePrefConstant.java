/*
 * Key names for storing a chat user's nickname, picture and sex.
 */
package com.melvavio.htreader.live.cache;

public class SharePrefConstant {
    public final static String ChatUserNick="nickName";
    public final static String ChatUserPic="imageUrl";
    public final static String ChatUserSex="sex";


}
