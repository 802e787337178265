/*
 * Keeps a horizontal RecyclerView's selected cell in the middle. Side padding, with clipping
 * turned off, lets the first and last cells reach the middle. Each attached child is forced to the
 * view's width divided by itemCount, and a LinearSnapHelper ends each scroll on a cell. When
 * scrolling stops, the child nearest the middle is selected. select restyles the old and new
 * holders and tells the listener. The first time both a width and an adapter are present, a jump
 * to initPos is posted.
 */
package com.zaltatro.fanxing.shortvideo.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * A horizontal strip of itemCount equal cells in view whose selected cell always sits in the
 * middle. Scrolling stops on the cell nearest the middle and selects it; scrollToPosition moves a
 * cell there. The adapter, if it implements ItemStyleCallback, restyles the old and new cells, and
 * the listener hears the new position.
 */
public class SvAutoLocateHorizontalView extends RecyclerView {

    public interface ItemStyleCallback {
        /**
         * Any item view of the adapter (unused here beyond sizing hints).
         */
        View getItemView();

        void setSelectedStyle(boolean isSelected, int pos, RecyclerView.ViewHolder viewHolder, int lastPos);
    }

    public interface SelectPositionListener {
        void onPositionSelected(int pos);
    }

    private final LinearLayoutManager layoutManager;
    private SelectPositionListener selectPositionListener;
    /**
     * The width of each cell is the view's width divided by this, rounded down.
     */
    private int itemCount = 5;
    private int selectedPos = 0;
    /**
     * Read only by the first posted jump, so setInitPos must come before the view's first layout.
     */
    private int initPos = 0;
    private boolean initialized = false;

    public SvAutoLocateHorizontalView(Context context) {
        this(context, null);
    }

    public SvAutoLocateHorizontalView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SvAutoLocateHorizontalView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        setLayoutManager(layoutManager);
        setClipToPadding(false);
        new LinearSnapHelper().attachToRecyclerView(this);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Selection happens only once scrolling stops. A fling past several cells reports
                // only the cell it lands on, and this also ends scrollToPosition's smooth scroll.
                if (newState == SCROLL_STATE_IDLE) {
                    int center = findCenterPosition();
                    if (center != NO_POSITION) {
                        select(center);
                    }
                }
            }
        });
    }

    public void setInitPos(int pos) {
        this.initPos = pos;
        this.selectedPos = pos;
    }

    /**
     * How many cells are in view at once.
     */
    public void setItemCount(int count) {
        if (count > 0) {
            this.itemCount = count;
            int w = getWidth();
            if (w > 0) {
                setSidePadding(w);
                // Children already attached are resized to the new cell width by running the
                // attach hook again on each.
                for (int i = 0; i < getChildCount(); i++) {
                    onChildAttachedToWindow(getChildAt(i));
                }
                // Offset 0 puts the cell at the padded start, which is the middle once the padding
                // is set.
                layoutManager.scrollToPositionWithOffset(selectedPos, 0);
            }
            requestLayout();
        }
    }

    public void setOnSelectedPositionChangedListener(SelectPositionListener listener) {
        this.selectPositionListener = listener;
    }

    public int getSelectedPosition() {
        return selectedPos;
    }

    private int getItemWidth() {
        // Before layout, getWidth is 0, so the measured width is used. If both are 0 the cell
        // width is 0, and the attach hook leaves the child as it is.
        int width = getWidth() > 0 ? getWidth() : getMeasuredWidth();
        return width / itemCount;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setSidePadding(w);
        if (!initialized && getAdapter() != null) {
            postInitialPosition();
        }
    }

    /**
     * Pads each side by half of the width that one cell leaves, so that the first and last cells
     * can sit in the middle.
     */
    private void setSidePadding(int w) {
        // With width 1000 and 5 cells, each cell is 200 wide and each side gets 400, so a cell at
        // the padded start spans 400 to 600, centred on 500.
        int side = (w - w / itemCount) / 2;
        setPadding(side, getPaddingTop(), side, getPaddingBottom());
    }

    private void postInitialPosition() {
        // Set before posting, so the size hook and the attach hook queue the jump once between
        // them.
        initialized = true;
        post(new Runnable() {
            @Override
            public void run() {
                layoutManager.scrollToPositionWithOffset(initPos, 0);
                select(initPos);
            }
        });
    }

    @Override
    public void onChildAttachedToWindow(View child) {
        super.onChildAttachedToWindow(child);
        // If onSizeChanged found no adapter, the first child attached after the view has a width
        // posts the initial jump.
        if (!initialized && getWidth() > 0) {
            postInitialPosition();
        }
        int itemWidth = getItemWidth();
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        if (itemWidth > 0 && lp != null && lp.width != itemWidth) {
            lp.width = itemWidth;
            child.setLayoutParams(lp);
        }
    }

    /**
     * Moves the cell at position to the middle and selects it once the scroll ends.
     */
    @Override
    public void scrollToPosition(int position) {
        Adapter adapter = getAdapter();
        if (adapter == null || position < 0 || position >= adapter.getItemCount()) {
            return;
        }
        // An off-screen cell jumps into place without animation and is selected after the next
        // layout. A visible cell is scrolled by its distance from the middle and is selected when
        // scrolling stops.
        View child = layoutManager.findViewByPosition(position);
        if (child == null) {
            layoutManager.scrollToPositionWithOffset(position, 0);
            final int target = position;
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removes itself, so the selection runs once, on the first layout after the
                    // jump.
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    select(target);
                }
            });
            return;
        }
        int childCenter = (child.getLeft() + child.getRight()) / 2;
        int dx = childCenter - getWidth() / 2;
        if (dx == 0) {
            select(position);
        } else {
            smoothScrollBy(dx, 0);
        }
    }

    private int findCenterPosition() {
        int center = getWidth() / 2;
        int best = NO_POSITION;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // On a tie the earlier child wins, since only a strictly smaller distance replaces the
            // best.
            int distance = Math.abs((child.getLeft() + child.getRight()) / 2 - center);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = getChildAdapterPosition(child);
            }
        }
        return best;
    }

    private void select(int position) {
        int last = selectedPos;
        selectedPos = position;
        Adapter adapter = getAdapter();
        if (adapter instanceof ItemStyleCallback) {
            ItemStyleCallback callback = (ItemStyleCallback) adapter;
            ViewHolder lastHolder = findViewHolderForAdapterPosition(last);
            // The old cell is restyled only if it is still bound and differs from the new one.
            // Holders that are off screen get no call.
            if (lastHolder != null && last != position) {
                callback.setSelectedStyle(false, last, lastHolder, last);
            }
            ViewHolder holder = findViewHolderForAdapterPosition(position);
            if (holder != null) {
                callback.setSelectedStyle(true, position, holder, last);
            }
        }
        // The listener is told even when the position is unchanged, as when a scroll stops on the
        // same cell.
        if (selectPositionListener != null) {
            selectPositionListener.onPositionSelected(position);
        }
    }
}
