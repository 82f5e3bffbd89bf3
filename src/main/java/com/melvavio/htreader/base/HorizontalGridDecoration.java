/*
 * Spaces a horizontally scrolling grid in which consecutive positions fill spanCount rows of one
 * column before moving to the next. The spacing is split between rows so only inner edges get
 * gaps, and whole columns are separated by a left offset.
 */
package com.melvavio.htreader.base;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melvavio.htreader.utils.DeviceUtils;

/**
 * 水平滚动网格
 */
public class HorizontalGridDecoration extends RecyclerView.ItemDecoration {
    private int spanCount;;
    private int spacing;
    private int vSpacing;
    public HorizontalGridDecoration(int spanCount, int defaultSpacing) {
        this.spanCount = spanCount;
        this.spacing = DeviceUtils.dp2px(defaultSpacing);
        this.vSpacing = DeviceUtils.dp2px(defaultSpacing);
    }

    public HorizontalGridDecoration(int spanCount, int spacing, int vSpacing) {
        this.spanCount = spanCount;
        this.spacing = DeviceUtils.dp2px(spacing);
        this.vSpacing = DeviceUtils.dp2px(vSpacing);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int index = parent.getChildAdapterPosition(view);
        int row = index % spanCount;

        if (index >= spanCount) {
            outRect.left = spacing; // 对于第一列之后的所有列
        }
        // With spanCount 2 and spacing 20 px, row 0 gets top 0 and bottom 10 and row 1 gets top 10
        // and bottom 0. That leaves a 20 px gap between rows and none at the outer edges.
        outRect.top = (spacing * row) / spanCount;
        outRect.bottom = spacing - spacing * (row + 1) / spanCount;
    }
}
