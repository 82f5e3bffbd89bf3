/*
 * Response holding a page of ended responder rounds, each with its id, title, unique code, book
 * and class ids and creation time.
 */
package com.melvavio.htreader.responder;

import com.melvavio.htreader.bean.BaseResp;

import java.util.List;

/**
 * A page of ended responder rounds.
 */
public class ResponderFinishInfo extends BaseResp<List<ResponderFinishInfo.Data>> {

    public static class Data {
        public int pkid;
        public String title;
        /** Seconds. */
        public long createTime;
        /**
         * uniqueCode is a string key kept beside the numeric pkid.
         */
        public String uniqueCode;
        public int bookId;
        public int classId;

        public int getPkid() {
            return pkid;
        }

        public String getTitle() {
            return title;
        }

        /**
         * Returns seconds, so multiply by 1000 to get the milliseconds that Date expects.
         */
        public long getCreateTime() {
            return createTime;
        }

        public String getUniqueCode() {
            return uniqueCode;
        }

        public int getBookId() {
            return bookId;
        }

        public int getClassId() {
            return classId;
        }
    }
}
