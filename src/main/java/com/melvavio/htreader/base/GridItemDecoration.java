/*
 * Spaces grid items so that adjacent columns are separated by equal gaps with none at the outer
 * edges, and items after the first row get a top gap of vSpacing. Both spacings are converted with
 * DeviceUtils.dp2px.
 */
package com.melvavio.htreader.base;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melvavio.htreader.utils.DeviceUtils;

/**
 * 网格
 */
public class GridItemDecoration extends RecyclerView.ItemDecoration {
    private int spanCount;;
    private int spacing;
    private int vSpacing;
    public GridItemDecoration(int spanCount, int defaultSpacing) {
        this.spanCount = spanCount;
        this.spacing = DeviceUtils.dp2px(defaultSpacing);
        this.vSpacing = DeviceUtils.dp2px(defaultSpacing);
    }

    public GridItemDecoration(int spanCount, int spacing, int vSpacing) {
        this.spanCount = spanCount;
        this.spacing = DeviceUtils.dp2px(spacing);
        this.vSpacing = DeviceUtils.dp2px(vSpacing);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int index = parent.getChildAdapterPosition(view);
        int column = index % spanCount;

        // With spanCount 3 and spacing 30 px, column 0 gets left 0 and right 20, column 1 gets 10
        // and 10, and column 2 gets 20 and 0. Each gap between columns totals 30 and every item
        // gives up the same 20.
        outRect.left = (spacing * column) / spanCount;
        outRect.right = spacing - spacing * (column + 1) / spanCount;
        if (index >= spanCount) {
            outRect.top = vSpacing;
        }
    }
}
