/*
 * Converts a px, dp or sp value to pixels using the density factors from the given DisplayMetrics.
 */
package com.melvavio.htreader.util;

import android.util.DisplayMetrics;
import android.util.TypedValue;

public class DimensionUtil {
    public static float applyDimension(int unit, float value, DisplayMetrics displayMetrics) {
        float factor;
        switch(unit) {
            case TypedValue.COMPLEX_UNIT_PX:
                return value;
            case TypedValue.COMPLEX_UNIT_DIP:
                factor = displayMetrics.density;
                break;
            case TypedValue.COMPLEX_UNIT_SP:
                factor = displayMetrics.scaledDensity;
                break;
            // Other unit codes, such as points or millimetres, yield 0 instead of a converted
            // value.
            default:
                return 0.0F;
        }

        // For example, 10 dp at density 2.0 gives 20 px.
        return value * factor;
    }
}
