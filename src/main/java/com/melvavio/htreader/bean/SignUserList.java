/*
 * data is a list of DataBean rows, one per member, each with a state name, head image address, sex
 * code and time.
 */
package com.melvavio.htreader.bean;

import java.util.List;

/**
 * The members who signed, or did not sign, in one sign-in.
 */
public class SignUserList extends BaseResp<List<SignUserList.DataBean>> {

    public static class DataBean {
        public String statename;
        public String headimg;
        public int sex;
        /** Seconds. */
        public long time;

        public String getStatename() {
            return statename;
        }

        public String getHeadimg() {
            return headimg;
        }

        public int getSex() {
            return sex;
        }

        /**
         * Returns seconds; multiply by 1000 for java.util.Date, so 90 becomes 90000.
         */
        public long getTime() {
            return time;
        }
    }
}
