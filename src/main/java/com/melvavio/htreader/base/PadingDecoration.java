/*
 * Adds a 200 px bottom offset below the last adapter item and logs each offset query; the value is
 * used as given, not converted from dp.
 */
package com.melvavio.htreader.base;

import android.graphics.Rect;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class PadingDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        final int position = parent.getChildAdapterPosition(view);
        Log.d("getItemOffsets","position:"+position+","+state.getItemCount());
        // With 5 items only position 4 passes, since 4 >= 4.
        if (position >= state.getItemCount() - 1) {
            outRect.bottom = 200;
        }
    }

}
