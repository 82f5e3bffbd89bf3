/*
 * Response whose data is a list of student records. Data is Serializable, so a record can be
 * passed as an Intent extra.
 */
package com.melvavio.htreader.members;

import com.melvavio.htreader.bean.BaseResp;

import java.io.Serializable;
import java.util.List;

/**
 * The students of a class.
 */
public class MemberInfo extends BaseResp<List<MemberInfo.Data>> {

    public static class Data implements Serializable {
        public int pkid;
        public String nickname;
        public String statueName;
        public String headImg;
        /**
         * sex is a plain int with no named values here.
         */
        public int sex;
        /** The phone number. */
        public String username;
        /**
         * sno and number are separate string fields, and neither is parsed as a number here.
         */
        public String sno;
        public String email;
        /**
         * This is a string, not a parsed time, so it can only be shown or compared as text.
         */
        public String addDate;
        public String number;

        public int getPkid() {
            return pkid;
        }

        public String getNickname() {
            return nickname;
        }

        public String getStatueName() {
            return statueName;
        }

        public String getHeadImg() {
            return headImg;
        }

        public int getSex() {
            return sex;
        }

        public String getUsername() {
            return username;
        }

        public String getSno() {
            return sno;
        }

        public String getEmail() {
            return email;
        }

        public String getAddDate() {
            return addDate;
        }

        public String getNumber() {
            return number;
        }
    }
}
