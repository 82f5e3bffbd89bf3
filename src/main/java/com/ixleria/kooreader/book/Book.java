/*
 * A book's database id, path and title, fixed at creation, plus a mutable bookmark flag and cover
 * path.
 */
package com.ixleria.kooreader.book;

public class Book {
    public boolean HasBookmark;
    private final long myId;
    private final String myPath;
    private final String myTitle;
    /**
     * Held only in memory, since the books table has no column for it; CoverUtil tries it first.
     */
    private String myCoverPath;

    public Book(long id, String path, String title) {
        myId = id;
        myPath = path;
        myTitle = title;
    }

    public long getId() {
        return myId;
    }

    public String getPath() {
        return myPath;
    }

    public String getTitle() {
        return myTitle;
    }

    /**
     * Trims and lower-cases the title, so "  Dune " and "dune" sort together.
     */
    public String getSortKey() {
        return myTitle.trim().toLowerCase();
    }

    public String getMyCoverPath() {
        return myCoverPath;
    }

    public void setMyCoverPath(String coverPath) {
        myCoverPath = coverPath;
    }
}
