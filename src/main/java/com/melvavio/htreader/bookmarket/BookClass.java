/*
 * One class tied to a book, with its teacher, invite code, status and image.
 */
package com.melvavio.htreader.bookmarket;

public class BookClass {
    public int pkid;
    public String title;
    public int bookId;
    public int teacherId;
    public String inviteCode;
    public int status;
    public String litpic;
}
