/*
 * Adds spacing between the cells of a grid list. Horizontal space is split across each row so that
 * every cell gets the same total inset, and a vertical gap goes above every row except the first.
 * Sizes are given in dp and converted to pixels once in the constructor.
 */
package com.melvavio.htreader.media;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melvavio.htreader.utils.DeviceUtils;

public class GridItemDecoration extends RecyclerView.ItemDecoration {
  private int spanCount;
  private int spacing;
  private int vSpacing;

  public GridItemDecoration(int spanCount, int spacing) {
    this.spanCount = spanCount;
    this.spacing = DeviceUtils.dp2px(spacing);
    this.vSpacing = DeviceUtils.dp2px(spacing);
  }

  public GridItemDecoration(int spanCount, int spacing, int vSpacing) {
    this.spanCount = spanCount;
    this.spacing = DeviceUtils.dp2px(spacing);
    this.vSpacing = DeviceUtils.dp2px(vSpacing);
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    int position = parent.getChildAdapterPosition(view);
    int column = position % spanCount;

    // Example with spanCount 3 and spacing 30px: the left/right offsets for the three columns are
    // 0/20, 10/10 and 20/0. Each cell loses 20px in total, and each gap between neighbours is
    // 30px.
    outRect.left =  spacing * column / spanCount;
    outRect.right = spacing - (column + 1) * spacing / spanCount;

    if (position >= spanCount) {
      outRect.top = vSpacing;
    }
  }

  @Override
  public void onDraw(Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
    super.onDraw(c, parent, state);
  }
}
