/*
 * Names the book whose bookmarks are read and the most rows returned.
 */
package com.ixleria.kooreader.book;

public class BookmarkQuery {
    public final Book book;
    public final int limit;

    public BookmarkQuery(Book book, int limit) {
        this.book = book;
        this.limit = limit;
    }
}
