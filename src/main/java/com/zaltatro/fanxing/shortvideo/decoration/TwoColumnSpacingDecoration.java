/*
 * A two-column grid decoration whose dp spacing is converted to pixels in the constructor. Every
 * item gets spacing on its left and below it, and second-column items also get spacing on their
 * right.
 */
package com.zaltatro.fanxing.shortvideo.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.shortvideo.common.util.AndroidUtils;

public class TwoColumnSpacingDecoration extends RecyclerView.ItemDecoration {
    private int spacing = 0;

    public TwoColumnSpacingDecoration(int spacing) {
        this.spacing = AndroidUtils.dpToPx(FxApplication.appContext, spacing);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        int position = parent.getChildAdapterPosition(view);

        outRect.top = 0;
        outRect.bottom = this.spacing;

        outRect.left = this.spacing;

        // With spacing 8, the left item gets 8 on its left and the right item gets 8 on both
        // sides, giving 8 at each outer edge and 8 between the columns.
        if (position % 2 == 0) {
            outRect.right = 0;
        } else {
            outRect.right = this.spacing;
        }
    }

}
