/*
 * Draws a 1px line after each list item except the last. getItemOffsets reserves the space for it,
 * and onDraw paints it below the items. Both apply the same skip rule (an unknown position, or the
 * last of the state's item count), so the reserved space and the painted lines stay matched.
 * VERTICAL puts the line under each child across the padded width; any other value puts it to the
 * right of each child over the padded height.
 */
package com.zaltatro.fanxing.modul.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A hairline (1px, light grey) between the rows of a list; orientation 1 for a vertical list,
 * 0 for a horizontal one. None after the last item.
 */
public class ListDividerDecoration extends RecyclerView.ItemDecoration {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private final int orientation;
    private final Paint paint = new Paint();
    /**
     * Thickness in raw pixels, not dp; both methods use it for the gap and the line.
     */
    private final int size = 1;

    public ListDividerDecoration(Context context, int orientation) {
        this.orientation = orientation;
        paint.setColor(0xFFEEEEEE);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int count = state.getItemCount();
        // count - 1 is the last adapter position. NO_POSITION covers views whose position is not
        // known, so they get no gap. With a single item, nothing gets a gap.
        if (position == RecyclerView.NO_POSITION || position >= count - 1) {
            outRect.set(0, 0, 0, 0);
        } else if (orientation == VERTICAL) {
            outRect.set(0, 0, 0, size);
        } else {
            outRect.set(0, 0, size, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int count = state.getItemCount();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // Same test as getItemOffsets, so a line is drawn only where space was reserved.
            if (position == RecyclerView.NO_POSITION || position >= count - 1) {
                continue;
            }
            if (orientation == VERTICAL) {
                // The line starts at the child's bottom edge, which is where the reserved gap
                // begins.
                int top = child.getBottom();
                c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + size, paint);
            } else {
                int left = child.getRight();
                c.drawRect(left, parent.getPaddingTop(), left + size, parent.getHeight() - parent.getPaddingBottom(), paint);
            }
        }
    }
}
