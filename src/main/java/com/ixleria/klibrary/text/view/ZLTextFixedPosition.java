/*
 * An immutable triple of paragraph, element and character indexes; the constructor sets them once
 * and the getters only read them, so a position never changes after it is made.
 */
package com.ixleria.klibrary.text.view;

public class ZLTextFixedPosition {
    private final int myParagraphIndex;
    private final int myElementIndex;
    private final int myCharIndex;

    public ZLTextFixedPosition(int paragraphIndex, int elementIndex, int charIndex) {
        myParagraphIndex = paragraphIndex;
        myElementIndex = elementIndex;
        myCharIndex = charIndex;
    }

    public int getParagraphIndex() {
        return myParagraphIndex;
    }

    public int getElementIndex() {
        return myElementIndex;
    }

    public int getCharIndex() {
        return myCharIndex;
    }
}
