/*
 * Puts spacing to the right of every item except the last, so items are separated without a
 * trailing gap. spacing is used in pixels as given, and vertical offsets are set to zero.
 */
package com.zaltatro.fanxing.shortvideo.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class TrailingSpacingDecoration extends RecyclerView.ItemDecoration {
    private int spacing = 0;

    public TrailingSpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.bottom = 0;
        outRect.top = 0;

        int index = parent.getChildAdapterPosition(view);
        // With 4 items, positions 0 to 2 get spacing on their right and position 3 gets none.
        if ((index + 1) == parent.getAdapter().getItemCount()) {
            outRect.left = 0;
            outRect.right = 0;
        } else {
            outRect.left = 0;
            outRect.right = spacing;
        }
    }

}
