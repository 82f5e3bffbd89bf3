/*
 * Provides a FrameLayout whose height is measured from the width it is given.
 */
package com.melvavio.htreader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class SquareFrame extends FrameLayout {
    public SquareFrame(@NonNull Context context) {
        super(context);
    }

    public SquareFrame(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    // Height follows the width so the frame stays square
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With an EXACTLY width, both sides get that size. Under AT_MOST, each side still wraps
        // its own content up to that limit.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
