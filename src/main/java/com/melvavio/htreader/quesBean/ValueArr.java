/*
 * Serializable value-type question holding ids, score, HTML title, the user's answer, review text
 * and status, with no options or correct answer. Fields are plain and have getters and setters
 * with no checks; ints stay 0 and strings stay null until set.
 */
package com.melvavio.htreader.quesBean;

import java.io.Serializable;

public class ValueArr implements Serializable {
    private int typeId;
    private int score;
    private int pkid;
    private String quesTitle;
    /**
     * Stored as given; the setter does no trimming or validation.
     */
    private String userAnswer;//用户答案
    private String reviewContent; // 批阅内容
    /**
     * Int status code; this class attaches no meaning to its values.
     */
    private int status; // 题状态

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getQuesTitle() {
        return quesTitle;
    }

    public void setQuesTitle(String quesTitle) {
        this.quesTitle = quesTitle;
    }

    public int getPkid() {
        return pkid;
    }

    public void setPkid(int pkid) {
        this.pkid = pkid;
    }

    public String getUserAnswer() {
        return userAnswer;
    }

    public void setUserAnswer(String userAnswer) {
        this.userAnswer = userAnswer;
    }

    public String getReviewContent() {
        return reviewContent;
    }

    public void setReviewContent(String reviewContent) {
        this.reviewContent = reviewContent;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
