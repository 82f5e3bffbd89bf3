/*
 * One question's answer: the question id, the type id, the answer text and a files string, all
 * kept as strings and gathered into CommitInfo.answerData.
 */
package com.melvavio.htreader.quesBean;

public class AnswerData {
    public String quesId;
    public String typeId;
    public String userAnswer;
    public String files;

    public String getQuesId() {
        return quesId;
    }

    public void setQuesId(String quesId) {
        this.quesId = quesId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getUserAnswer() {
        return userAnswer;
    }

    public void setUserAnswer(String userAnswer) {
        this.userAnswer = userAnswer;
    }

    public String getFiles() {
        return files;
    }

    public void setFiles(String files) {
        this.files = files;
    }
}
