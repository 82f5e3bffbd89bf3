/*
 * Outgoing homework submission built through setters. With no getters, its public fields are read
 * directly, by code or by a serializer.
 */
package com.melvavio.htreader.bean;

import com.melvavio.htreader.quesBean.AnswerData;

import java.util.List;

public class HomeWorkCommitInfo {
    public String classworkId;
    /**
     * The ids and the submit time are all strings, so numbers must be converted before they are
     * set.
     */
    public String submitTime;
    public String userId;
    public List<AnswerData> answerData;

    public void setClassworkId(String classworkId) {
        this.classworkId = classworkId;
    }

    public void setSubmitTime(String submitTime) {
        this.submitTime = submitTime;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setAnswerData(List<AnswerData> answerData) {
        this.answerData = answerData;
    }
}
