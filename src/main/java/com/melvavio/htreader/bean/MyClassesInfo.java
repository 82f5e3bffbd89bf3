/*
 * Each class is a BookClass extended with a student count and a book title. The getters expose the
 * title, pkid, bookId, status, litpic and inviteCode fields inherited from BookClass, which must
 * stay visible to this subclass for the code to compile.
 */
package com.melvavio.htreader.bean;

import com.melvavio.htreader.bookmarket.BookClass;

import java.util.List;

/**
 * The user's classes.
 */
public class MyClassesInfo extends BaseResp<List<MyClassesInfo.Data>> {

    public static class Data extends BookClass {
        public int studentnumber;
        public String booktitle;

        public String getTitle() {
            return title;
        }

        public int getPkid() {
            return pkid;
        }

        public int getBookId() {
            return bookId;
        }

        public int getStatus() {
            return status;
        }

        public String getLitpic() {
            return litpic;
        }

        public int getStudentnumber() {
            return studentnumber;
        }

        public String getInviteCode() {
            return inviteCode;
        }

        public String getBooktitle() {
            return booktitle;
        }
    }
}
