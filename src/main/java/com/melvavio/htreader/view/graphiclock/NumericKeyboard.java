/*
 * Builds a keypad in code: eleven square cells in a three-column grid, filled row by row. This
 * gives 1 2 3, 4 5 6, 7 8 9, then a blank cell and 0, which places 0 under 8. Each digit key
 * reports its number through OnNumberClick.
 */
package com.melvavio.htreader.view.graphiclock;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

/**
 * Keys 1 to 9 and 0 in a three-column grid.
 */
public class NumericKeyboard extends GridLayout {
    /**
     * Read at click time, so it can be set after construction; while it is null, taps are ignored.
     */
    private OnNumberClick onNumberClick;

    public NumericKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColumnCount(3);
        // -1 marks the blank cell. It is added only to push 0 into the middle column, and gets no
        // text or listener.
        int[] keys = {1, 2, 3, 4, 5, 6, 7, 8, 9, -1, 0};
        // 72 dp per side, truncated to pixels.
        int size = (int) (72 * getResources().getDisplayMetrics().density);
        for (final int key : keys) {
            TextView keyView = new TextView(context);
            keyView.setGravity(Gravity.CENTER);
            keyView.setTextSize(24);
            keyView.setTextColor(0xFF333333);
            LayoutParams params = new LayoutParams();
            params.width = size;
            params.height = size;
            addView(keyView, params);
            if (key < 0) {
                continue;
            }
            keyView.setText(String.valueOf(key));
            // Each listener captures its own final key value, so every cell reports its own digit.
            keyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onNumberClick != null) {
                        onNumberClick.onNumberReturn(key);
                    }
                }
            });
        }
    }

    public void setOnNumberClick(OnNumberClick onNumberClick) {
        this.onNumberClick = onNumberClick;
    }

    public interface OnNumberClick {
        void onNumberReturn(int number);
    }
}
