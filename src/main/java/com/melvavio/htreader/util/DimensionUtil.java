package com.melvavio.htreader.util;

import android.util.DisplayMetrics;

public class DimensionUtil {
    public static float applyDimension(int unit, float value, DisplayMetrics displayMetrics) {
        float factor;
        switch(unit) {
            case 0:
                return value;
            case 1:
                factor = displayMetrics.density;
                break;
            case 2:
                factor = displayMetrics.scaledDensity;
                break;
            default:
                return 0.0F;
        }

        return value * factor;
    }
}
