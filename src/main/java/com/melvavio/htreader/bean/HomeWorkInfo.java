/*
 * A page of homework items, each with an id, a title, a time window and an oldtab value, read
 * through getters.
 */
package com.melvavio.htreader.bean;

import java.util.List;

public class HomeWorkInfo extends BaseResp<List<HomeWorkInfo.Data>> {

    public static class Data {
        public int pkid;
        public String classworkTitle;
        /**
         * Both times are long, so they can hold millisecond counts that would overflow an int.
         */
        public long startTime;
        public long endTime;
        public int oldtab;

        public int getPkid() {
            return pkid;
        }

        public String getClassworkTitle() {
            return classworkTitle;
        }

        public long getStartTime() {
            return startTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public int getOldtab() {
            return oldtab;
        }
    }
}
