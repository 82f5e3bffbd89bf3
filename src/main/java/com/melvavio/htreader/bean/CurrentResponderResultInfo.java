/*
 * Teacher's view of the live responder round. data is one object holding the round's class, book
 * and record ids, its title, its status, and the answering student's nickname and answer time.
 * Every field except title and nickname is primitive, so a missing value reads 0 rather than null.
 */
package com.melvavio.htreader.bean;

/**
 * The class's current responder round as the teacher sees it.
 */
public class CurrentResponderResultInfo extends BaseResp<CurrentResponderResultInfo.Data> {

    public static class Data {
        /** Seconds. */
        public long createTime;
        public String title;
        /** 1 nobody answered yet, 3 answered. */
        public int status;
        public int classId;
        public int bookId;
        public int pkid;
        public String nickname;
        /** Seconds the answer took. */
        public int userAnswerTime;

        /**
         * Multiply by 1000 before building a java.util.Date, so 60 seconds becomes 60000 ms.
         */
        public long getCreateTime() {
            return createTime;
        }

        public String getTitle() {
            return title;
        }

        public int getStatus() {
            return status;
        }

        public int getClassId() {
            return classId;
        }

        public int getBookId() {
            return bookId;
        }

        public int getPkid() {
            return pkid;
        }

        public String getNickname() {
            return nickname;
        }

        /**
         * Returns whole seconds, so 75 shows as one minute 15 seconds.
         */
        public int getUserAnswerTime() {
            return userAnswerTime;
        }
    }
}
