/*
 * Maps one page of the activity feed. data is a list of events, and each one names its kind by
 * actType, has a time window and a creation time, and names the class and book it belongs to.
 * ExtraInfo is nested per event and carries one uniqueCode string. Since the times are seconds,
 * multiply by 1000 before using them with java.util.Date or System.currentTimeMillis.
 */
package com.melvavio.htreader.bean;

import java.util.List;

/**
 * A page of the class activity feed. Times are in seconds.
 */
public class ClassEventInfo extends BaseResp<List<ClassEventInfo.Data>> {

    public static class Data {
        /** 1 resource, 2 homework, 3 responder, 4 notice, 6 discussion, 7 sign-in. */
        public int actType;
        public int status;
        public int otherStatus;
        public int actPkid;
        public int oldtab;
        public int bookId;
        public int classId;
        /**
         * startTime and endTime bound the event. A value of 30 becomes 30000 ms once multiplied
         * for java.util.Date.
         */
        public long startTime;
        public long endTime;
        public long createTime;
        public String actTitle;
        /**
         * A reference field, so it is null unless the answer filled it in. Check it before reading
         * uniqueCode.
         */
        public ExtraInfo extraInfo;

        public int getActType() {
            return actType;
        }

        public int getStatus() {
            return status;
        }

        public int getOtherStatus() {
            return otherStatus;
        }

        public int getActPkid() {
            return actPkid;
        }

        public int getOldtab() {
            return oldtab;
        }

        public int getBookId() {
            return bookId;
        }

        public int getClassId() {
            return classId;
        }

        public long getStartTime() {
            return startTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public long getCreateTime() {
            return createTime;
        }

        public String getActTitle() {
            return actTitle;
        }

        public ExtraInfo getExtraInfo() {
            return extraInfo;
        }
    }

    public static class ExtraInfo {
        public String uniqueCode;

        public String getUniqueCode() {
            return uniqueCode;
        }
    }
}
