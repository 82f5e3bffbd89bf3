/*
 * Subclasses put their action in click. onClick passes a tap on only when 500 ms have passed since
 * this instance's last accepted tap, so separate listeners don't block each other.
 */
package com.melvavio.htreader.utils;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that ignores a second tap within 500 ms of the last one.
 */
public abstract class MyOnClickListener implements View.OnClickListener {
    private long lastClickTime;

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < 500) {
            return;
        }
        lastClickTime = now;
        click(v);
    }

    public abstract void click(View v);
}
