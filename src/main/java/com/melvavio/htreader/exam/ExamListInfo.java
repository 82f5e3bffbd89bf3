/*
 * Holds one page of an exam list response: an integer error code, a text body, a page number and a
 * list of DataBean rows, each describing one exam for a class. It has no logic of its own. The
 * private fields with plain getters and setters let a reflection-based mapper such as Gson, which
 * this package uses for responses, fill it directly.
 */
package com.melvavio.htreader.exam;

import java.io.Serializable;
import java.util.List;

public class ExamListInfo implements Serializable {

    private int error;
    private String body;
    private int page;
    /**
     * Stays null until set, so callers should check it before iterating.
     */
    private List<DataBean> data;

    public int getError() {
        return error;
    }

    public void setError(int error) {
        this.error = error;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * One exam entry. Its identifiers, title, timing strings and status integers are stored
     * exactly as received, with no checks or conversion.
     */
    public static class DataBean {

        /**
         * Typed as Object so that any JSON value, such as a number, a string or null, can be
         * stored here. A reader must test the runtime type before casting.
         */
        private Object averageScore;
        private int classId;
        /**
         * The three time fields are kept as raw strings. Nothing in this class parses or compares
         * them.
         */
        private String examCreatetime;
        private String examEndTime;
        private String examStartTime;
        private int examStatus;
        private String examTitle;
        private int isStart;
        /**
         * Also Object-typed for the same reason as averageScore, so the same type check applies
         * before use.
         */
        private Object numsExam;
        private int pkid;
        private int testPaperId;

        public String getExamTitle() {
            return examTitle;
        }

        public void setExamTitle(String examTitle) {
            this.examTitle = examTitle;
        }

        public int getClassId() {
            return classId;
        }

        public void setClassId(int classId) {
            this.classId = classId;
        }

        public int getTestPaperId() {
            return testPaperId;
        }

        public void setTestPaperId(int testPaperId) {
            this.testPaperId = testPaperId;
        }

        public String getExamStartTime() {
            return examStartTime;
        }

        public void setExamStartTime(String examStartTime) {
            this.examStartTime = examStartTime;
        }

        public String getExamEndTime() {
            return examEndTime;
        }

        public void setExamEndTime(String examEndTime) {
            this.examEndTime = examEndTime;
        }

        public String getExamCreatetime() {
            return examCreatetime;
        }

        public void setExamCreatetime(String examCreatetime) {
            this.examCreatetime = examCreatetime;
        }

        public int getExamStatus() {
            return examStatus;
        }

        public void setExamStatus(int examStatus) {
            this.examStatus = examStatus;
        }

        public Object getNumsExam() {
            return numsExam;
        }

        public void setNumsExam(Object numsExam) {
            this.numsExam = numsExam;
        }

        public Object getAverageScore() {
            return averageScore;
        }

        public void setAverageScore(Object averageScore) {
            this.averageScore = averageScore;
        }

        public int getPkid() {
            return pkid;
        }

        public void setPkid(int pkid) {
            this.pkid = pkid;
        }

        public int getIsStart() {
            return isStart;
        }

        public void setIsStart(int isStart) {
            this.isStart = isStart;
        }
    }
}
