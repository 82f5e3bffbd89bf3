/*
 * Holds an exam-count response: an error value, a body string and a nested DataBean with one
 * exam's details. Every member is a plain field behind a getter and setter pair, with no
 * validation or derived values, so whatever is set or parsed in is returned unchanged.
 */
package com.melvavio.htreader.bean;

public class ExamNum {

    private DataBean data;
    private String body;
    private int error;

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

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Details of one exam: ids linking it to a class, book, teacher and test paper, plus its
     * title, timing, status and aggregate results.
     */
    public static class DataBean {

        /**
         * Count of exams, kept as an int, while the average score beside it is kept as text.
         */
        private int numsExam;
        /**
         * Held as a String, so any formatting of the score is kept as it arrives and is not parsed
         * as a number here.
         */
        private String averageScore;
        private int pkid;
        /**
         * Held as a String rather than a number, so leading characters or formatting survive as
         * given.
         */
        private String num;
        private String examTitle;
        /**
         * Typed as Object, so whatever value is supplied is stored without a fixed type; callers
         * must check its runtime type before using it.
         */
        private Object examDesc;
        private int classId;
        private int bookId;
        private int teacherId;
        private int testPaperId;
        /**
         * The start and end times are long while the creation time below is int, so only the start
         * and end can hold values beyond the int range.
         */
        private long examStartTime;
        private long examEndTime;
        /**
         * An int, unlike the long start and end times, so a value wider than 32 bits cannot be
         * stored here.
         */
        private int examCreatetime;
        private int examStatus;

        public String getExamTitle() {
            return examTitle;
        }

        public void setExamTitle(String examTitle) {
            this.examTitle = examTitle;
        }

        public Object getExamDesc() {
            return examDesc;
        }

        public void setExamDesc(Object examDesc) {
            this.examDesc = examDesc;
        }

        public int getClassId() {
            return classId;
        }

        public void setClassId(int classId) {
            this.classId = classId;
        }

        public int getBookId() {
            return bookId;
        }

        public void setBookId(int bookId) {
            this.bookId = bookId;
        }

        public int getTeacherId() {
            return teacherId;
        }

        public void setTeacherId(int teacherId) {
            this.teacherId = teacherId;
        }

        public int getTestPaperId() {
            return testPaperId;
        }

        public void setTestPaperId(int testPaperId) {
            this.testPaperId = testPaperId;
        }

        public long getExamStartTime() {
            return examStartTime;
        }

        public void setExamStartTime(long examStartTime) {
            this.examStartTime = examStartTime;
        }

        public long getExamEndTime() {
            return examEndTime;
        }

        public void setExamEndTime(long examEndTime) {
            this.examEndTime = examEndTime;
        }

        public int getExamCreatetime() {
            return examCreatetime;
        }

        public void setExamCreatetime(int examCreatetime) {
            this.examCreatetime = examCreatetime;
        }

        public int getExamStatus() {
            return examStatus;
        }

        public void setExamStatus(int examStatus) {
            this.examStatus = examStatus;
        }

        public int getNumsExam() {
            return numsExam;
        }

        public void setNumsExam(int numsExam) {
            this.numsExam = numsExam;
        }

        public String getAverageScore() {
            return averageScore;
        }

        public void setAverageScore(String averageScore) {
            this.averageScore = averageScore;
        }

        public int getPkid() {
            return pkid;
        }

        public void setPkid(int pkid) {
            this.pkid = pkid;
        }

        public String getNum() {
            return num;
        }

        public void setNum(String num) {
            this.num = num;
        }
    }
}
