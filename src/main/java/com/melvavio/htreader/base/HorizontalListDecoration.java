/*
 * Adds a left gap, from the spacing converted with DeviceUtils.dp2px, before every list item
 * except the first, so gaps fall only between items.
 */
package com.melvavio.htreader.base;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melvavio.htreader.utils.DeviceUtils;

public class HorizontalListDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;

    public HorizontalListDecoration(int spacing){
        this.spacing = DeviceUtils.dp2px(spacing);
    }
    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int i = parent.getChildAdapterPosition(view);
        // Position 0 gets no offset, keeping the leading edge flush.
        if (i != 0) {
            outRect.left = spacing;
        }
    }
}
