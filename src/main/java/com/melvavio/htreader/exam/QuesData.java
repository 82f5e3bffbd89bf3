/*
 * A question list whose DataBean rows arrive in the answer and also carry state the client can
 * change: check, tagName and itemType have setters, as do quesTypeId and score. Equality and
 * hashing use pkid alone, so two copies of the same question compare equal however their other
 * fields differ. That lets sets and contains calls treat re-fetched rows as one question.
 */
package com.melvavio.htreader.exam;

import com.melvavio.htreader.bean.BaseResp;

import java.util.List;

public class QuesData extends BaseResp<List<QuesData.DataBean>> {

    public static class DataBean {
        public int pkid;
        public String quesTitle;
        public String quesSelect;
        public int teacherId;
        public int quesTypeId;
        public int score;
        public boolean check;
        public String tagName;
        public int itemType;

        public int getPkid() {
            return pkid;
        }

        public String getQuesTitle() {
            return quesTitle;
        }

        public String getQuesSelect() {
            return quesSelect;
        }

        public int getTeacherId() {
            return teacherId;
        }

        public int getQuesTypeId() {
            return quesTypeId;
        }

        public void setQuesTypeId(int quesTypeId) {
            this.quesTypeId = quesTypeId;
        }

        public int getScore() {
            return score;
        }

        public void setScore(int score) {
            this.score = score;
        }

        public boolean isCheck() {
            return check;
        }

        public void setCheck(boolean check) {
            this.check = check;
        }

        public String getTagName() {
            return tagName;
        }

        public void setTagName(String tagName) {
            this.tagName = tagName;
        }

        public int getItemType() {
            return itemType;
        }

        public void setItemType(int itemType) {
            this.itemType = itemType;
        }

        @Override
        public boolean equals(Object o) {
            // Two rows with pkid 7 are equal even if one has check true and the other false. A
            // null or an object of another type gives false.
            return o instanceof DataBean && ((DataBean) o).pkid == pkid;
        }

        @Override
        public int hashCode() {
            // Using pkid as the hash keeps hashCode consistent with equals.
            return pkid;
        }
    }
}
