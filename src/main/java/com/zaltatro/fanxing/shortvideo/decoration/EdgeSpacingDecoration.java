/*
 * A RecyclerView decoration for a row of items. The first item gets the edge inset on its left,
 * the last gets it on its right, and each item after the first sits centerSpacing away from the
 * one before it. Both values are given in dp and converted to pixels once, in the constructor,
 * through the application context.
 */
package com.zaltatro.fanxing.shortvideo.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.shortvideo.common.util.AndroidUtils;

public class EdgeSpacingDecoration extends RecyclerView.ItemDecoration {
    private int leftEdge = 0;
    private int centerSpacing = 0;

    public EdgeSpacingDecoration(int leftEdge, int centerSpacing) {
        this.leftEdge = AndroidUtils.dpToPx(FxApplication.appContext, leftEdge);
        this.centerSpacing = AndroidUtils.dpToPx(FxApplication.appContext, centerSpacing);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        int position = parent.getChildAdapterPosition(view);

        outRect.top = 0;
        outRect.bottom = 0;

        // A one-item list takes this branch first, so its single item gets the left edge inset but
        // no right inset.
        if (position == 0) {
            outRect.left = this.leftEdge;
            outRect.right = 0;
        } else if ((position + 1) == parent.getAdapter().getItemCount()) {
            outRect.left = centerSpacing;
            outRect.right = this.leftEdge;
        } else {
            outRect.left = centerSpacing;
            outRect.right = 0;
        }

    }

}
