/*
 * Adds horizontal gaps between list items, with no vertical offset. The gap is 10dp converted to
 * pixels once, when the decoration is built. The first item gets the gap on both sides, and every
 * later item only on its right, so neighbours end up one gap apart.
 */
package com.zaltatro.collegeshortvideo.module.homepage.college.list;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.shortvideo.common.util.AndroidUtils;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing = 0;

    public SpacingItemDecoration() {
        spacing = AndroidUtils.dpToPx(FxApplication.appContext, 10.0F);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.bottom = 0;
        outRect.top = 0;
        int position = parent.getChildAdapterPosition(view);
        // With a 30px gap and three items: item 0 gets 30 left and 30 right, and items 1 and 2 get
        // 0 left and 30 right. A view with no adapter position (-1) also takes the 0/right branch.
        if (position == 0) {
            outRect.left = spacing;
            outRect.right = spacing;
        } else if (position + 1 == parent.getAdapter().getItemCount()) {
            outRect.left = 0;
            outRect.right = spacing;
        } else {
            outRect.left = 0;
            outRect.right = spacing;
        }
    }
}
