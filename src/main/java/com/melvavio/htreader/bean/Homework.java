/*
 * Homework to create. The caller fills in a title, a time window, a level, a type, the book, class
 * and teacher ids, and a list of Ques, each with question text, answer, analysis and score. Only
 * the start and end times have getters; the rest are set through setters and read from the public
 * fields. Every id, time, level and score is kept as text, and only type is an int.
 */
package com.melvavio.htreader.bean;

import java.util.List;

public class Homework {
    public String title;
    public String startTime;
    public String endTime;
    public String level;
    public int type;
    /**
     * Shares its name with Ques.quesTitle but holds the whole question list, not one question's
     * text.
     */
    public List<Ques> quesTitle;
    public String bookId;
    public String classId;
    public String teacherId;

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * getStartTime and getEndTime are the only getters, so the time window is the one part that
     * can be read back through methods.
     */
    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setQuesTitle(List<Ques> quesTitle) {
        this.quesTitle = quesTitle;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public void setTeacherId(String teacherId) {
        this.teacherId = teacherId;
    }

    public static class Ques {
        public String quesTitle;
        public String answer;
        public String analysis;
        /**
         * score is text, so "5" plus "10" joins into "510" unless both are parsed to numbers
         * first.
         */
        public String score;

        public void setQuesTitle(String quesTitle) {
            this.quesTitle = quesTitle;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }

        public void setAnalysis(String analysis) {
            this.analysis = analysis;
        }

        public void setScore(String score) {
            this.score = score;
        }
    }
}
