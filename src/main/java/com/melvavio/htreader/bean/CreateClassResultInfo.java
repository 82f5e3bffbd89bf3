/*
 * data is a single object, and a missing invite code leaves getInviteCode returning null.
 */
package com.melvavio.htreader.bean;

/**
 * A created class: its invite code.
 */
public class CreateClassResultInfo extends BaseResp<CreateClassResultInfo.Data> {

    public static class Data {
        public String inviteCode;

        public String getInviteCode() {
            return inviteCode;
        }
    }
}
