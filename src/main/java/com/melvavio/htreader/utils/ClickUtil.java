/*
 * Two separate tap throttles that share only the clock: isFastClick rejects a tap within 500 ms of
 * its last accepted tap, and isFastClick2 within 1000 ms.
 */
package com.melvavio.htreader.utils;

import android.os.SystemClock;

/**
 * Drops a tap that comes too soon after the last accepted one.
 */
public class ClickUtil {
    private static final int MIN_DELAY = 500;
    private static final int MIN_DELAY2 = 1000;
    private static long lastClickTime;
    private static long lastClickTime2;

    public static boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        // Zero means no tap yet, so the first call is always accepted; a rejected tap leaves the
        // time unchanged.
        if (lastClickTime != 0 && now - lastClickTime < MIN_DELAY) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    public static boolean isFastClick2() {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime2 != 0 && now - lastClickTime2 < MIN_DELAY2) {
            return true;
        }
        lastClickTime2 = now;
        return false;
    }
}
