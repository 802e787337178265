/*
 * Stacks one view per adapter row in a vertical LinearLayout and slides the whole stack with
 * translationY, so the current row sits in the middle slot. The measured height is visibleItems
 * times the first row's height. updatePosition combines the current index with the live drag
 * offset. The wheel takes every touch: a drag moves the rows, and release rounds the drag to whole
 * rows and calls setCurrentItem, which clamps, notifies and resets the offset. The adapter's
 * observer rebuilds all rows when its data changes.
 */
package com.zaltatro.fanxing.core.widget.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker: the rows of its adapter, visibleItems of them in view, the current one in the
 * middle. Dragging moves the rows; on release the row nearest the middle becomes current.
 */
public class WheelView extends FrameLayout {
    private final LinearLayout itemsLayout;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
    /**
     * Registered with the adapter so that its notifyDataChangedEvent rebuilds this wheel's rows.
     */
    private final Runnable dataObserver = new Runnable() {
        @Override
        public void run() {
            invalidateWheel(true);
        }
    };

    private AbstractWheelTextAdapter adapter;
    private int visibleItems = 5;
    private int currentItem = 0;
    private float lastY;
    private float dragOffset;
    private boolean scrolling;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        addView(itemsLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setVisibleItems(int count) {
        // Kept at least 1. An even count puts the current row in the lower of the two middle
        // slots, since the slot is visibleItems / 2 (4 gives slot 2 of 0..3).
        visibleItems = Math.max(1, count);
        requestLayout();
    }

    /**
     * Moves the observer from the old adapter to the new one, so only the adapter on show can
     * rebuild this wheel. currentItem is kept, and invalidateWheel pulls it back in range if the
     * new adapter has fewer rows.
     */
    public void setViewAdapter(AbstractWheelTextAdapter viewAdapter) {
        if (adapter != null) {
            adapter.unregisterObserver(dataObserver);
        }
        adapter = viewAdapter;
        if (adapter != null) {
            adapter.registerObserver(dataObserver);
        }
        invalidateWheel(true);
    }

    public AbstractWheelTextAdapter getViewAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        if (count == 0) {
            return;
        }
        // With 10 rows, index 12 becomes 9 and -3 becomes 0; listeners hear only a real change and
        // receive the clamped index.
        index = Math.max(0, Math.min(count - 1, index));
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            // Iterates a copy so a listener may add listeners while being called.
            for (OnWheelChangedListener l : new ArrayList<OnWheelChangedListener>(changingListeners)) {
                l.onChanged(this, old, index);
            }
        }
        // Reset even when the index is unchanged, so a drag shorter than half a row springs back.
        dragOffset = 0;
        updatePosition();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    /**
     * Builds the rows again from the adapter (so they show its current texts).
     */
    public void invalidateWheel(boolean clearCaches) {
        // Every row is recreated from the adapter on each call.
        itemsLayout.removeAllViews();
        int count = adapter == null ? 0 : adapter.getItemsCount();
        for (int i = 0; i < count; i++) {
            itemsLayout.addView(adapter.getItem(i, itemsLayout));
        }
        // Keeps currentItem in range after the rows shrink: 3 rows and current 7 gives 2, and no
        // rows gives 0.
        if (currentItem >= count) {
            currentItem = Math.max(0, count - 1);
        }
        requestLayout();
        updatePosition();
    }

    private int itemHeight() {
        // All rows are positioned as if they were as tall as the first one; the height is 0 with
        // no rows or before the first measure.
        View first = itemsLayout.getChildCount() > 0 ? itemsLayout.getChildAt(0) : null;
        return first == null ? 0 : first.getMeasuredHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // super has already measured the rows, so itemHeight is current here; while it is 0 the
        // size from super stands.
        int height = itemHeight() * visibleItems;
        if (height > 0) {
            setMeasuredDimension(getMeasuredWidth(), height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Re-applies the translation after layout, because the row height may only be known now.
        updatePosition();
    }

    private void updatePosition() {
        // With 5 visible, current 3 and 40px rows: (2 - 3) * 40 = -40, which moves row 3 (laid out
        // at 120) into the middle slot 80..120, before the drag offset is added.
        itemsLayout.setTranslationY((visibleItems / 2 - currentItem) * itemHeight() + dragOffset);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Takes every touch away from the rows, so a drag can start anywhere over the wheel.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int h = itemHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Each press starts a new drag from zero offset.
                dragOffset = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!scrolling) {
                    scrolling = true;
                    for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
                        l.onScrollingStarted(this);
                    }
                }
                // Summed from successive moves; a finger moving down gives a positive offset and
                // moves the rows down.
                dragOffset += event.getY() - lastY;
                lastY = event.getY();
                updatePosition();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Rounds the drag to whole rows. With 40px rows, +70 gives round(1.75) = 2, so the
                // current index falls by 2. A drag of -50 gives round(-1.25) = -1, so it rises by
                // 1. With no measured row the shift is 0.
                int shift = h == 0 ? 0 : Math.round(dragOffset / h);
                setCurrentItem(currentItem - shift);
                // A press without any move fires no scroll events, but the snap above still runs.
                if (scrolling) {
                    scrolling = false;
                    for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
                        l.onScrollingFinished(this);
                    }
                }
                return true;
            default:
                return true;
        }
    }
}
