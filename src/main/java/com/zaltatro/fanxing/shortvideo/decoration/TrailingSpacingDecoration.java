package com.zaltatro.fanxing.shortvideo.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Adds spacing after every item but the last, so n items get n-1 gaps.
 */
public class TrailingSpacingDecoration extends RecyclerView.g {
    private int spacing = 0;

    /**
     * Used as given, with no dp conversion.
     */
    public TrailingSpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void a(Rect outRect, View view, RecyclerView parent, RecyclerView.q state) {
        super.a(outRect, view, parent, state);
        outRect.bottom = 0;
        outRect.top = 0;

        int index = parent.d(view);
        if ((index + 1) == parent.getAdapter().a()) {
            outRect.left = 0;
            outRect.right = 0;
        } else {
            outRect.left = 0;
            outRect.right = spacing;
        }
    }

}
