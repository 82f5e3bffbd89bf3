/*
 * Gson-mapped certification record from the list request. VerifyAdapter reads status, remark and
 * createdAt, and VerifyListActivity checks status 2.
 */
package com.melvavio.htreader.user;

public class VerifyBean {
    public int id;
    public int userId;
    public String school;
    public String faculty;
    public String province;
    public String certificateFile;
    public int type;
    public int status;
    public Object code;
    public String remark;
    public String createdAt;
    public String updatedAt;
    public String nickname;
    public String username;
}
