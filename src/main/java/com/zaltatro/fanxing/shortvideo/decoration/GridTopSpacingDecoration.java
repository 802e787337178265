/*
 * A two-column grid decoration: items below the first row get spacing above them. The gap between
 * columns is split, with half on the left item's right side and half on the right item's left
 * side. spacing is used in pixels as given.
 */
package com.zaltatro.fanxing.shortvideo.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridTopSpacingDecoration extends RecyclerView.ItemDecoration {
    private int spacing = 0;

    public GridTopSpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        int position = parent.getChildAdapterPosition(view);

        if (position == 0 || position == 1) {
            outRect.top = 0;
        } else {
            outRect.top = this.spacing;
        }

        if (position % 2 == 0) {
            outRect.left = 0;
            // Integer division drops a pixel when spacing is odd: spacing 5 gives 2 on each side,
            // so the gap between columns is 4.
            outRect.right = this.spacing / 2;
        } else {
            outRect.left = this.spacing / 2;
            outRect.right = 0;
        }

        outRect.bottom = 0;

    }

}
