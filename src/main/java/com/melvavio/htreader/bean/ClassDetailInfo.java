/*
 * Teacher-side class detail whose data is a list. An empty list means no class came back, so guard
 * the index before reading element zero.
 */
package com.melvavio.htreader.bean;

import java.util.List;

/**
 * One class as the teacher edits it (data[0]).
 */
public class ClassDetailInfo extends BaseResp<List<ClassDetailInfo.Data>> {

    public static class Data {
        public String litpic;
        public String title;
        public String inviteCode;
        /**
         * status is an int here, while BookClassInfo keeps its class status as a String.
         */
        public int status;

        public String getLitpic() {
            return litpic;
        }

        public String getTitle() {
            return title;
        }

        public String getInviteCode() {
            return inviteCode;
        }

        public int getStatus() {
            return status;
        }
    }
}
