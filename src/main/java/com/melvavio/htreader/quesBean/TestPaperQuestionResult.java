/*
 * Serializable holder for a test-paper response: an error code, a body string and a Data object.
 * Data carries the paper's details, the exam time fields, the question lists grouped by type
 * (single choice, multi-select, check, value, question-and-answer), the group titles and custom
 * names, and a ScoreTotal. The data field and most lists are public as well as having accessors,
 * so callers may use either route.
 */
package com.melvavio.htreader.quesBean;

import java.io.Serializable;
import java.util.List;

public class TestPaperQuestionResult implements Serializable {
    /**
     * The error code and body string are stored as given; nothing in this class interprets them.
     */
    private int error;
    private String body;
    public Data data;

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

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Data is a non-static inner class, so each instance keeps a reference to its enclosing
     * result, and serializing a Data also writes that result.
     */
    public class Data implements Serializable {

        private int bookId; // 试卷所属的教材Id

        private int teacherId; // 试卷的创建者

        private int status; // 试卷当前状态

        private String testTitle; // 试卷名

        private int testPaperTime; // 答题时间

        /**
         * The total score and its standard are kept as strings, unlike the int scores on the
         * questions.
         */
        private String testPaperScore; // 试卷的总分

        private String testPaperScoreStandard; // 试卷的总分标准

        private int testPaperUsedCount; // 试卷使用次数

        private String testPaperCreatetime; //试卷创建时间

        private int pkid;

        /**
         * Each list holds one type's questions and stays null until it is set.
         */
        public List<SelectArr> selectArr; // 题列表
        public List<MultiSelectArr> multiSelectArr;
        public List<CheckArr> checkArr;
        public List<ValueArr> valueArr;
        public List<QAArr> qAArr;
        /**
         * Strings only; this class keeps no mapping between them and the question lists or
         * TitleType.
         */
        public List<String> titleType;


        public List<String> definedType; //自定义的大题的名称

        /**
         * Per-type values whose field names match the first six TitleType constants.
         */
        public ScoreTotal scoreTotal;

        /**
         * nowTime is a long, while the exam start and end times are strings, so comparing them
         * requires a conversion first.
         */
        private long nowTime;

        private String examStartTime;

        private String examEndTime;
        public String getExamEndTime() {
            return examEndTime;
        }

        public void setExamEndTime(String examEndTime) {
            this.examEndTime = examEndTime;
        }
        public String getExamStartTime() {
            return examStartTime;
        }

        public void setExamStartTime(String examStartTime) {
            this.examStartTime = examStartTime;
        }
        public ScoreTotal getScoreTotal() {
            return scoreTotal;
        }

        public void setScoreTotal(ScoreTotal scoreTotal) {
            this.scoreTotal = scoreTotal;
        }
        public List<ValueArr> getValueArr() {
            return valueArr;
        }

        public void setValueArr(List<ValueArr> valueArr) {
            this.valueArr = valueArr;
        }
        public List<QAArr> getqAArr() {
            return qAArr;
        }

        public void setqAArr(List<QAArr> qAArr) {
            this.qAArr = qAArr;
        }


        public List<MultiSelectArr> getMultiSelectArr() {
            return multiSelectArr;
        }

        public void setMultiSelectArr(List<MultiSelectArr> multiSelectArr) {
            this.multiSelectArr = multiSelectArr;
        }

        public List<CheckArr> getCheckArr() {
            return checkArr;
        }

        public void setCheckArr(List<CheckArr> checkArr) {
            this.checkArr = checkArr;
        }
        public List<String> getTitleType() {
            return titleType;
        }

        public void setTitleType(List<String> titleType) {
            this.titleType = titleType;
        }

        public List<String> getDefinedType() {
            return definedType;
        }

        public void setDefinedType(List<String> definedType) {
            this.definedType = definedType;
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

        /**
         * isStatus and getStatus both return the same int status field, and only setStatus writes
         * it.
         */
        public int isStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getTestTitle() {
            return testTitle;
        }

        public void setTestTitle(String testTitle) {
            this.testTitle = testTitle;
        }

        public int getTestPaperTime() {
            return testPaperTime;
        }

        public void setTestPaperTime(int testPaperTime) {
            this.testPaperTime = testPaperTime;
        }

        public String getTestPaperScore() {
            return testPaperScore;
        }

        public void setTestPaperScore(String testPaperScore) {
            this.testPaperScore = testPaperScore;
        }

        public String getTestPaperScoreStandard() {
            return testPaperScoreStandard;
        }

        public void setTestPaperScoreStandard(String testPaperScoreStandard) {
            this.testPaperScoreStandard = testPaperScoreStandard;
        }

        public int getTestPaperUsedCount() {
            return testPaperUsedCount;
        }

        public void setTestPaperUsedCount(int testPaperUsedCount) {
            this.testPaperUsedCount = testPaperUsedCount;
        }

        public String getTestPaperCreatetime() {
            return testPaperCreatetime;
        }

        public void setTestPaperCreatetime(String testPaperCreatetime) {
            this.testPaperCreatetime = testPaperCreatetime;
        }

        public int getPkid() {
            return pkid;
        }

        public void setPkid(int pkid) {
            this.pkid = pkid;
        }

        public List<SelectArr> getSelectArr() {
            return selectArr;
        }

        public void setSelectArr(List<SelectArr> selectArr) {
            this.selectArr = selectArr;
        }

        public int getStatus() {
            return status;
        }

        public long getNowTime() {
            return nowTime;
        }

        public void setNowTime(long nowTime) {
            this.nowTime = nowTime;
        }
    }
}
