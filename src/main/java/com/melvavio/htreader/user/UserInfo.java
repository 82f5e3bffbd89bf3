/*
 * Plain public-field holder for a user's account, profile, school and role list, with the apikey
 * kept alongside them; it has no behaviour.
 */
package com.melvavio.htreader.user;

import java.util.List;

public class UserInfo {
    public String apikey;
    public int pkid;
    public String nickname;
    public String headImg;
    public String email;
    public String username;
    public String schoolId;
    public String schoolName;
    public int sex;
    public String sno;
    public int isTestuser;
    public List<String> roles;


}
