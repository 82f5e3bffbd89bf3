/*
 * Dialog whose whole content is one indeterminate ProgressBar; the theme passed in decides how it
 * looks.
 */
package com.melvavio.htreader.util;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * A spinner on a transparent full-screen dialog.
 */
public class LoadingProgressDialog extends Dialog {

    public LoadingProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(new ProgressBar(context));
    }
}
