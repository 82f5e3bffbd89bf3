package com.melvavio.htreader.util;

import android.widget.Toast;

import com.melvavio.htreader.MyApp;

/**
 * Shows short toasts through the application instance, so no Activity is needed.
 */
public class MyToast {

    public static void showShort(CharSequence msg) {
        Toast.makeText(MyApp.instance, msg, Toast.LENGTH_SHORT).show();
    }
}
