/*
 * A horizontal row built in code with 10 dp padding. The left text is filled by the caller and
 * takes all spare width; the right text is fixed. Both views are public fields, so callers set
 * text and click handling on them directly.
 */
package com.melvavio.htreader.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A shelf header: the shelf name on the left and a "更多" link on the right.
 */
public class LoadMoreView extends LinearLayout {
    public TextView leftView, rightView;

    public LoadMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 10 dp in pixels, truncated: density 2.75 gives 27.
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        leftView = new TextView(context);
        leftView.setTextColor(Color.parseColor("#333333"));
        // Width 0 with weight 1 makes the left view take the remaining width, which pushes the
        // right text to the far edge.
        addView(leftView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        rightView = new TextView(context);
        rightView.setTextColor(Color.parseColor("#999999"));
        rightView.setText("更多");
        addView(rightView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }
}
