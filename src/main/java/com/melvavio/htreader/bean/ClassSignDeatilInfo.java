/*
 * Sign-in answer whose data is a single object rather than a list; startTime is text while the
 * counts are ints.
 */
package com.melvavio.htreader.bean;

/**
 * One sign-in of a class with its counts.
 */
public class ClassSignDeatilInfo extends BaseResp<ClassSignDeatilInfo.Data> {

    public static class Data {
        public int pkid;
        public String startTime;
        public int totalNum;
        /**
         * signNum out of totalNum gives the turnout, so 18 of 24 is 75 percent. Guard against a
         * totalNum of zero before dividing.
         */
        public int signNum;

        public int getPkid() {
            return pkid;
        }

        public String getStartTime() {
            return startTime;
        }

        public int getTotalNum() {
            return totalNum;
        }

        public int getSignNum() {
            return signNum;
        }
    }
}
