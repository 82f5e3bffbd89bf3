/*
 * A mutable pair of a title and a fixed text position; both stay null until their setters are
 * called, and nothing here checks them.
 */
package com.ixleria.kooreader.book;

import com.ixleria.klibrary.text.view.ZLTextFixedPosition;

public class MyBookmark {
    private String title;
    private ZLTextFixedPosition position;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ZLTextFixedPosition getPosition() {
        return position;
    }

    public void setPosition(ZLTextFixedPosition position) {
        this.position = position;
    }
}
