/*
 * Converts dp to pixels with the app's screen density, rounding to the nearest pixel.
 */
package com.melvavio.htreader.utils;

import com.melvavio.htreader.MyApp;

public class DeviceUtils {

    public static int dp2px(float dp) {
        return (int) (dp * MyApp.instance.getResources().getDisplayMetrics().density + 0.5f);
    }
}
