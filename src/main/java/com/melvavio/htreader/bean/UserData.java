/*
 * Holds one user's answer to one question, along with its grading state: the question id and type,
 * the submitted result, a review text and a score. All members are plain fields behind getters and
 * setters.
 */
package com.melvavio.htreader.bean;

public class UserData {

    private String quesId;
    private int typeId;
    /**
     * Field name starts with a capital letter, so the setter below assigns it without this.
     */
    private int Is_Score;
    private String userResult;
    private String pkid;
    /**
     * Starts as an empty string rather than null, so it can be read without a null check until a
     * setter passes null.
     */
    private String reviewContent="";
    /**
     * The score is kept as text and defaults to "0", so an unscored answer still reports a value.
     */
    private String userScore = "0";

    public int getIs_Score() {
        return Is_Score;
    }

    public void setIs_Score(int is_Score) {
        Is_Score = is_Score;
    }

    public String getUserResult() {
        return userResult;
    }

    public void setUserResult(String userResult) {
        this.userResult = userResult;
    }

    public String getPkid() {
        return pkid;
    }

    public void setPkid(String pkid) {
        this.pkid = pkid;
    }

    public String getReviewContent() {
        return reviewContent;
    }

    public void setReviewContent(String reviewContent) {
        this.reviewContent = reviewContent;
    }

    public String getUserScore() {
        return userScore;
    }

    public void setUserScore(String userScore) {
        this.userScore = userScore;
    }

    public String getQuesId() {
        return quesId;
    }

    public void setQuesId(String quesId) {
        this.quesId = quesId;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }
}
