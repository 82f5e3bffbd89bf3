/*
 * A list of student rows, each with user and record ids, a nickname, head image, sex, status,
 * type, and a score kept as text.
 */
package com.melvavio.htreader.homework;

import com.melvavio.htreader.bean.BaseResp;

import java.util.List;

public class ReadStuData extends BaseResp<List<ReadStuData.DataBean>> {

    public static class DataBean {
        public int userId;
        public int pkid;
        public String nickname;
        /**
         * headimg and headImg are distinct fields with distinct getters that differ only in letter
         * case; calling the wrong getter returns the other field's value.
         */
        public String headimg;
        public String headImg;
        public int sex;
        public int status;
        public int type;
        /**
         * score is a String, so parse it before doing arithmetic.
         */
        public String score;

        public int getUserId() {
            return userId;
        }

        public int getPkid() {
            return pkid;
        }

        public String getNickname() {
            return nickname;
        }

        public String getHeadimg() {
            return headimg;
        }

        public String getHeadImg() {
            return headImg;
        }

        public int getSex() {
            return sex;
        }

        public int getStatus() {
            return status;
        }

        public int getType() {
            return type;
        }

        public String getScore() {
            return score;
        }
    }
}
