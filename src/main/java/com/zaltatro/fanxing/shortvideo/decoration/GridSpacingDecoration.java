/*
 * A grid decoration with spanCount columns. Every item gets spacing below it, and items outside
 * the first column get spacing on their left, so columns are separated and the outer edges stay
 * flush. spacing is converted from dp in the constructor.
 */
package com.zaltatro.fanxing.shortvideo.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.shortvideo.common.util.AndroidUtils;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private int spacing = 0;
    private int spanCount = 0;

    public GridSpacingDecoration(int spacing, int spanCount) {
        this.spacing = AndroidUtils.dpToPx(FxApplication.appContext, spacing);
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        int position = parent.getChildAdapterPosition(view);

        outRect.top = 0;
        outRect.bottom = this.spacing;

        // spanCount must be positive, because the modulo throws on 0. With spanCount 3, positions
        // 0, 3 and 6 get no left offset, while positions 1, 2, 4 and 5 get spacing.
        if (position % this.spanCount == 0) {
            outRect.left = 0;
            outRect.right = 0;
        } else {
            outRect.left = this.spacing;
            outRect.right = 0;
        }

    }

}
