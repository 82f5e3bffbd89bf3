/*
 * An immutable bookmark as bookmarks() reads it: its text, its original text and its creation
 * time, all set once by the constructor.
 */
package com.ixleria.kooreader.book;

public class Bookmark {
    private final String myText;
    private final String myOriginalText;
    private final long myCreationTimestamp;

    public Bookmark(String text, String originalText, long creationTimestamp) {
        myText = text;
        myOriginalText = originalText;
        myCreationTimestamp = creationTimestamp;
    }

    public String getText() {
        return myText;
    }

    public String getOriginalText() {
        return myOriginalText;
    }

    public long getCreationTimestamp() {
        return myCreationTimestamp;
    }
}
