package com.melvavio.htreader.bean;

import com.melvavio.htreader.user.UserInfo;

/**
 * A login answer carrying the user record.
 */
public class LoginInfo extends BaseResp<UserInfo> {
}
