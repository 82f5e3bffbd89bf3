/*
 * Data part of the attachment upload response; TeachVerifyActivity prefixes uri with Const.mUrl.
 */
package com.melvavio.htreader.user;

public class UploadRes {
    public String uri;
}
