/*
 * A text view that keeps the real digit in content and shows only a dot, or nothing once cleared.
 */
package com.melvavio.htreader.view.graphiclock;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * One box of a number code: holds one digit and shows a dot for it.
 */
public class PasswordTextView extends TextView {
    /**
     * Empty until first set; after that it holds whatever was last passed in, null included.
     */
    private String content = "";
    private OnTextChangedListener listener;

    public PasswordTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getTextContent() {
        return content;
    }

    /**
     * The listener hears only of a digit put in, not of clearing.
     */
    public void setTextContent(String text) {
        content = text;
        // Any non-empty text shows a single dot, whatever its length.
        setText(TextUtils.isEmpty(text) ? "" : "●");
        if (listener != null && !TextUtils.isEmpty(text)) {
            // The listener receives the real text, not the dot.
            listener.textChanged(text);
        }
    }

    public void setOnTextChangedListener(OnTextChangedListener listener) {
        this.listener = listener;
    }

    public interface OnTextChangedListener {
        void textChanged(String content);
    }
}
