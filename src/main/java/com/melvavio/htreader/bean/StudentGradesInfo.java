/*
 * Grades payload built with setters only. It holds a classwork or exam id, the teacher and user
 * ids, and two lists, userData and quesData, both of UserData.
 */
package com.melvavio.htreader.bean;

import java.util.List;

public class StudentGradesInfo {
    public String classworkId;
    public String teacherId;
    public String userId;
    public List<UserData> userData;
    public String examId;
    /**
     * quesData reuses UserData as its element type, so both lists hold records of the same shape.
     */
    public List<UserData> quesData;

    public void setClassworkId(String classworkId) {
        this.classworkId = classworkId;
    }

    public void setTeacherId(String teacherId) {
        this.teacherId = teacherId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserData(List<UserData> userData) {
        this.userData = userData;
    }

    public void setExamId(String examId) {
        this.examId = examId;
    }

    public void setQuesData(List<UserData> quesData) {
        this.quesData = quesData;
    }
}
