/*
 * Gives the application context of any context passed in.
 */
package com.ixleria.kooreader;

import android.content.Context;

public class Paths {

    public static Context systemInfo(Context context) {
        return context.getApplicationContext();
    }
}
