/*
 * Serializable single-choice question holding ids, score, HTML title and description, the options,
 * the correct and the user's answer, review text, status and level. SingleChoiceAdapter reads the
 * title, options, score and userAnswer, and writes userAnswer back when an option is checked.
 */
package com.melvavio.htreader.quesBean;

import java.io.Serializable;
import java.util.ArrayList;

public class SelectArr implements Serializable {


    /**
     * A score of 0 or less leaves the score out of the question label.
     */
    private int score;

    private int typeId;

    /**
     * pkid and typeId, turned into strings, form the key of the stored answer entry.
     */
    private int pkid;

    private String quesTitle;

    private String quesDesc;

    private String answer;

    private String userAnswer;// 用户答案

    private String reviewContent; // 批阅内容

    private int status; // 题状态

    private int level;

    /**
     * Option HTML in display order; the option at index i is labelled 'A'+i. Public, so it can be
     * reached without the getter.
     */
    public ArrayList<String> quesSelect;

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


    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getUserAnswer() {
        return userAnswer;
    }

    public void setUserAnswer(String userAnswer) {
        this.userAnswer = userAnswer;
    }

    public String getQuesDesc() {
        return quesDesc;
    }

    public void setQuesDesc(String quesDesc) {
        this.quesDesc = quesDesc;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getPkid() {
        return pkid;
    }

    public void setPkid(int pkid) {
        this.pkid = pkid;
    }

    public ArrayList<String> getQuesSelect() {
        return quesSelect;
    }

    public void setQuesSelect(ArrayList<String> quesSelect) {
        this.quesSelect = quesSelect;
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
