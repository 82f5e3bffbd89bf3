/*
 * Plain data holder for one book; the home adapters read its thumbnail, title and author fields.
 */
package com.melvavio.htreader.home;

/**
 * 教辅
 */
public class Book {
    public int id;
    public String title;
    public String price;
    /*
     * 缩略图
     */
    public String litpic;
    public String author;
    public String publisher;
    /**
     * 书号
     */
    public String shuhao;
    public int bookId;
    public int bookType;
}
