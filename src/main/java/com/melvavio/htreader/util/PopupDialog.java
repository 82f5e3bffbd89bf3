/*
 * Builds an AlertDialog from a title and a message, and reports to one listener which button was
 * tapped, as 1 or 2.
 */
package com.melvavio.htreader.util;

import android.app.AlertDialog;
import android.content.Context;

/**
 * A titled message with a cancel button (1) and an OK button (2).
 */
public class PopupDialog {

    public interface PopupClickListener {
        void onClick(int button);
    }

    private final AlertDialog.Builder builder;
    private final PopupClickListener listener;
    /**
     * This label is read only when show runs, so setOkText must be called before show to take
     * effect.
     */
    private String okText = "确定";

    private PopupDialog(Context context, String title, String msg, PopupClickListener listener) {
        this.listener = listener;
        builder = new AlertDialog.Builder(context).setTitle(title).setMessage(msg);
    }

    public static PopupDialog createMuilt(Context context, String title, String msg, PopupClickListener listener) {
        return new PopupDialog(context, title, msg, listener);
    }

    public void setOkText(String text) {
        okText = text;
    }

    public void show() {
        // The buttons are attached here rather than in the constructor, so each tap reaches the
        // listener with its fixed number.
        builder.setNegativeButton("取消", (dialog, which) -> listener.onClick(1))
                .setPositiveButton(okText, (dialog, which) -> listener.onClick(2))
                .show();
    }
}
