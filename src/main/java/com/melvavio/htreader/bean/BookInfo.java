/*
 * Record of one book with its id, address, names and cover image address, all filled in by the one
 * constructor and read through getters.
 */
package com.melvavio.htreader.bean;

public class BookInfo {
    public int bookId;
    public String url;
    public String name;
    public String fname;
    public String picUrl;

    /**
     * Arguments go onto the fields in the same order, and nothing is checked, so nulls pass
     * through.
     */
    public BookInfo(int bookId, String url, String name, String fname, String picUrl) {
        this.bookId = bookId;
        this.url = url;
        this.name = name;
        this.fname = fname;
        this.picUrl = picUrl;
    }

    public int getBookId() {
        return bookId;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public String getFname() {
        return fname;
    }

    public String getPicUrl() {
        return picUrl;
    }
}
