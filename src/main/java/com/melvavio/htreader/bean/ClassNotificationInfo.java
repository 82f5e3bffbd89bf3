/*
 * Each Data carries two ids, its own pkid and the one inside msgParameter. The getters return them
 * separately, and nothing here checks that they match.
 */
package com.melvavio.htreader.bean;

import java.util.List;

/**
 * A page of class notices.
 */
public class ClassNotificationInfo extends BaseResp<List<ClassNotificationInfo.Data>> {

    public static class Data {
        public int pkid;
        public String title;
        /** Seconds. */
        public long createTime;
        public MsgParameter msgParameter;

        public int getPkid() {
            return pkid;
        }

        public String getTitle() {
            return title;
        }

        public long getCreateTime() {
            return createTime;
        }

        public MsgParameter getMsgParameter() {
            return msgParameter;
        }
    }

    /** Points at the notice itself. */
    public static class MsgParameter {
        public int pkid;

        public int getPkid() {
            return pkid;
        }
    }
}
