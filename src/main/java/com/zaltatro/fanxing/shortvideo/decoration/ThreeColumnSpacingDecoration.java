/*
 * A three-column grid decoration: rows after the first get spacing above them, and the first two
 * columns get spacing on their right, so the third column stays flush. spacing is used in pixels
 * as given.
 */
package com.zaltatro.fanxing.shortvideo.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ThreeColumnSpacingDecoration extends RecyclerView.ItemDecoration {

    private int spacing = 0;

    public ThreeColumnSpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        int position = parent.getChildAdapterPosition(view);

        // position / 3 is 0 only for positions 0 to 2, which form the first row.
        if (position / 3 < 1) {
            outRect.top = 0;
        } else {
            outRect.top = this.spacing;
        }

        if (position % 3 == 2) {
            outRect.left = 0;
            outRect.right = 0;
        } else {
            outRect.right = this.spacing;
            outRect.left = 0;
        }

        outRect.bottom = 0;
    }

}
