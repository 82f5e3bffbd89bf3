package com.melvavio.htreader.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small settings kept in the "config" preferences file.
 */
public class SPUtils {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public static Object get(Context context, String key, Object def) {
        // def is cast to Integer, so it must be an Integer; the result is the stored int, boxed as
        // an Object.
        return prefs(context).getInt(key, (Integer) def);
    }

    public static int getInt(Context context, String key) {
        // A missing key gives 0.
        return prefs(context).getInt(key, 0);
    }
}
