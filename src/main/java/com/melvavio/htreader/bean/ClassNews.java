/*
 * Holds the freshness flags for one class. DataBean groups six TimeBean subclasses, one each for
 * messages, classwork, discussions, first answers, resources and test papers. None of the
 * subclasses adds anything to TimeBean, so all share the same flag and time fields and can be
 * handled through a TimeBean reference. The NEWS_ constants are plain string keys and are not
 * referenced by the beans here.
 */
package com.melvavio.htreader.bean;

/**
 * What is new in a class since the times last seen, per kind. The NEWS_ names are the kinds kept
 * in the class_news table.
 */
public class ClassNews {
    public static final String NEWS_NOTIFY = "notify";
    public static final String NEWS_HOMEWORK = "homework";
    public static final String NEWS_EXAM = "exam";
    public static final String NEWS_DISCUSS = "discuss";
    /**
     * The constant name says RACE_ANSWER while its key text is shorter.
     */
    public static final String NEWS_RACE_ANSWER = "race";
    public static final String NEWS_RESOURCE = "resource";

    /**
     * Null if the answer had no data block, and getData then returns null too.
     */
    public DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        public MessageTimeBean messageTime;
        public ClassworkTimeBean classworkTime;
        public DiscussTimeBean discussTime;
        public FirstAnswerTimeBean firstAnswerTime;
        public ResourceTimeBean resourceTime;
        public TestPaperTimeBean testPaperTime;

        public MessageTimeBean getMessageTime() {
            return messageTime;
        }

        public ClassworkTimeBean getClassworkTime() {
            return classworkTime;
        }

        public DiscussTimeBean getDiscussTime() {
            return discussTime;
        }

        public FirstAnswerTimeBean getFirstAnswerTime() {
            return firstAnswerTime;
        }

        public ResourceTimeBean getResourceTime() {
            return resourceTime;
        }

        public TestPaperTimeBean getTestPaperTime() {
            return testPaperTime;
        }

        /** flag > 0: something new; time: the newest item's time. */
        public static class TimeBean {
            public int flag;
            /**
             * time is an int capped at 2,147,483,647. It can hold a seconds count but not a
             * millisecond one: 1,000,000,000 fits, while 1,000,000,000,000 would not.
             */
            public int time;

            public int getFlag() {
                return flag;
            }

            public int getTime() {
                return time;
            }
        }

        /**
         * An empty subclass; the distinct type only gives each DataBean field its own class name.
         */
        public static class MessageTimeBean extends TimeBean {
        }

        public static class ClassworkTimeBean extends TimeBean {
        }

        public static class DiscussTimeBean extends TimeBean {
        }

        public static class FirstAnswerTimeBean extends TimeBean {
        }

        public static class ResourceTimeBean extends TimeBean {
        }

        public static class TestPaperTimeBean extends TimeBean {
        }
    }
}
