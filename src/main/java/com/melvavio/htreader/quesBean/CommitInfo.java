/*
 * Bundle for submitting one test: the ids of the book, user, test and exam, the start and end
 * times as strings, and one AnswerData per question. Only setters are given; readers use the
 * public fields directly.
 */
package com.melvavio.htreader.quesBean;

import java.util.List;

public class CommitInfo {
    public String bookId;
    public String userId;
    public String testId;
    public String startTime;
    public String endTime;
    public String examId;
    public List<AnswerData> answerData;

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setTestId(String testId) {
        this.testId = testId;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setExamId(String examId) {
        this.examId = examId;
    }

    public void setAnswerData(List<AnswerData> answerData) {
        this.answerData = answerData;
    }
}
