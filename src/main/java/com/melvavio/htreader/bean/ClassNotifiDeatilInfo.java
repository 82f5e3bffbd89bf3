/*
 * Single-notice answer whose data is a list; callers read element zero for the title, time and
 * info.
 */
package com.melvavio.htreader.bean;

import java.util.List;

/**
 * One class notice (data[0]).
 */
public class ClassNotifiDeatilInfo extends BaseResp<List<ClassNotifiDeatilInfo.Data>> {

    public static class Data {
        public String title;
        /** Seconds. */
        public Long createTime;
        public String info;

        public String getTitle() {
            return title;
        }

        /**
         * Returns the boxed Long as is, and unboxing a missing time to long throws
         * NullPointerException.
         */
        public Long getCreateTime() {
            return createTime;
        }

        public String getInfo() {
            return info;
        }
    }
}
