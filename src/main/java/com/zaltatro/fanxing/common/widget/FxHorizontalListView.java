/*
 * Lays out adapter items from left to right and scrolls them by changing one offset, currentX,
 * rather than scrolling the view itself. A drag changes currentX directly and requests a layout. A
 * fling runs a Scroller; onLayout reads its position and posts another layout until it stops. Each
 * onLayout clamps the offset and calls fillList, which moves off-screen children into per-type
 * recycle lists, adds new children on either side through obtainView, learns the scroll limit once
 * the last item is placed, and positions the children. Taps and long presses are mapped from the
 * touched child back to its adapter position.
 */
package com.zaltatro.fanxing.common.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A list that lays its adapter's items out side by side and scrolls them horizontally, with a
 * gap of dividerWidth pixels between items. Only the items on screen exist as views; those that
 * leave the screen are recycled per view type.
 */
public class FxHorizontalListView extends AdapterView<ListAdapter> {

    public interface OnScrollStateChangedListener {
        enum ScrollState {
            /** The list is not scrolling. */
            SCROLL_STATE_IDLE,
            /** The list is being dragged. */
            SCROLL_STATE_TOUCH_SCROLL,
            /** The list is being flung. */
            SCROLL_STATE_FLING
        }

        void onScrollStateChanged(ScrollState scrollState);
    }

    /**
     * Told when a finger leaves the list.
     */
    public interface ActionListener {
        void onActionUp();
    }

    private ListAdapter adapter;
    /**
     * Gap in pixels after each child; rightOfChildren counts it after the last child too, which is
     * why maxX subtracts it once.
     */
    private int dividerWidth;
    /** Scroll offset of the list in pixels, 0 at the first item. */
    private int currentX;
    /**
     * Largest allowed currentX. It stays Integer.MAX_VALUE until fillList has placed the last
     * adapter item, so the end is unknown until the list reaches it.
     */
    private int maxX = Integer.MAX_VALUE;
    /**
     * Adapter position of child 0; child i shows position firstPosition + i.
     */
    private int firstPosition;
    /** Left edge (in list coordinates) of the first child. */
    private int firstLeft;
    /**
     * Detached views indexed by item view type, handed back to the adapter as convertView.
     */
    private final List<List<View>> recycled = new ArrayList<>();
    private final Scroller scroller;
    private final GestureDetector gestureDetector;
    private OnScrollStateChangedListener scrollStateListener;
    /**
     * Last state reported, so setScrollState can tell a real change from a repeat.
     */
    private OnScrollStateChangedListener.ScrollState scrollState = OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE;
    private ActionListener actionListener;
    /**
     * Set by the observer and consumed by the next onLayout, where the list is rebuilt.
     */
    private boolean dataChanged;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Only flags the change; the rebuild waits for onLayout so it runs with the view's
            // current size.
            dataChanged = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            // An invalidated data set keeps no offset: the list returns to the first item.
            reset();
            requestLayout();
        }
    };

    public FxHorizontalListView(Context context) {
        this(context, null);
    }

    public FxHorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureListener());
        setWillNotDraw(false);
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unregistering keeps changes in the old adapter from relaying out this list.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        // reset also drops recycled views, since they came from the old adapter and may not fit
        // the new one's view types.
        reset();
        requestLayout();
    }

    /**
     * Clears all layout state: children and recycled views are dropped, the offset returns to 0,
     * the end becomes unknown again, and any fling stops.
     */
    private void reset() {
        removeAllViewsInLayout();
        recycled.clear();
        currentX = 0;
        firstPosition = 0;
        firstLeft = 0;
        maxX = Integer.MAX_VALUE;
        scroller.forceFinished(true);
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    public void setDividerWidth(int dividerWidth) {
        this.dividerWidth = dividerWidth;
        requestLayout();
    }

    /**
     * How far the list has been scrolled, in pixels.
     */
    public int getCurrentX() {
        return currentX;
    }

    public void setOnScrollStateChangedListener(OnScrollStateChangedListener listener) {
        this.scrollStateListener = listener;
    }

    public void setActionListener(ActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * The listener hears only real changes; setting the current state again does nothing.
     */
    private void setScrollState(OnScrollStateChangedListener.ScrollState state) {
        if (state != scrollState) {
            scrollState = state;
            if (scrollStateListener != null) {
                scrollStateListener.onScrollStateChanged(state);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null) {
            return;
        }
        if (dataChanged) {
            // Items may have changed size or number: lay out again from the first one.
            dataChanged = false;
            // reset zeroes currentX, so the offset is saved and restored: the list is rebuilt from
            // item 0 but stays scrolled as far as before.
            int oldX = currentX;
            reset();
            currentX = oldX;
        }
        // During a fling the scroller, not a drag, supplies this frame's offset.
        if (scroller.computeScrollOffset()) {
            currentX = scroller.getCurrX();
        }
        // Clamp to the range 0 to maxX; reaching either end also stops a fling there.
        if (currentX < 0) {
            currentX = 0;
            scroller.forceFinished(true);
        } else if (currentX > maxX) {
            currentX = maxX;
            scroller.forceFinished(true);
        }
        fillList();
        // While the fling runs, each layout posts the next one, which keeps the animation going;
        // once it ends, a FLING state falls back to IDLE.
        if (!scroller.isFinished()) {
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        } else if (scrollState == OnScrollStateChangedListener.ScrollState.SCROLL_STATE_FLING) {
            setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE);
        }
    }

    private void fillList() {
        // Visible width inside the padding. Positions below are in list coordinates, where a
        // child's screen x is its list x minus currentX.
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Drop children that left the screen on either side.
        while (getChildCount() > 0) {
            View first = getChildAt(0);
            // Child 0 stays while its right edge is right of the visible start. Otherwise it goes,
            // and firstLeft moves past it and its gap. Example: firstLeft 0, width 100, divider
            // 10, currentX 120: 0 + 100 - 120 <= 0, so firstLeft becomes 110 and firstPosition 1.
            if (firstLeft + first.getMeasuredWidth() - currentX > 0) {
                break;
            }
            firstLeft += first.getMeasuredWidth() + dividerWidth;
            firstPosition++;
            // firstPosition has already moved on, so the removed child's own position is
            // firstPosition - 1.
            recycle(first, firstPosition - 1);
        }
        while (getChildCount() > 0) {
            View last = getChildAt(getChildCount() - 1);
            // This is the last child's left edge on screen; at or beyond the visible width the
            // child is wholly off to the right and is removed.
            if (rightOfChildren() - last.getMeasuredWidth() - dividerWidth - currentX < width) {
                break;
            }
            recycle(last, firstPosition + getChildCount() - 1);
        }
        // Add children on the left while there is room.
        while (getChildCount() > 0 && firstPosition > 0 && firstLeft - currentX > 0) {
            firstPosition--;
            View child = obtainView(firstPosition, 0);
            firstLeft -= child.getMeasuredWidth() + dividerWidth;
        }
        // All children were dropped and the visible start now lies before firstLeft, with nothing
        // in between; filling restarts from item 0.
        if (getChildCount() == 0 && firstPosition > 0 && firstLeft > currentX) {
            firstPosition = 0;
            firstLeft = 0;
        }
        // Add children on the right while there is room.
        int right = rightOfChildren();
        int position = firstPosition + getChildCount();
        // Appends children (index -1) until the right edge passes the visible width or the adapter
        // runs out; an empty adapter adds nothing.
        while (right - currentX < width && position < adapter.getCount()) {
            View child = obtainView(position, -1);
            right += child.getMeasuredWidth() + dividerWidth;
            position++;
        }
        // The last item is placed, so the end is known: the limit is where the last child's right
        // edge meets the visible right edge. Example: three 100px items, 10px gaps, width 250:
        // right is 330, and maxX is 330 - 10 - 250 = 70. Content narrower than the width gives 0.
        if (position >= adapter.getCount()) {
            maxX = Math.max(0, right - dividerWidth - width);
            if (currentX > maxX) {
                currentX = maxX;
            }
        }
        // Place them.
        int childLeft = getPaddingLeft() + firstLeft - currentX;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childTop = getPaddingTop();
            child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
            childLeft += child.getMeasuredWidth() + dividerWidth;
        }
    }

    /**
     * List-space x just past the last child and its trailing gap; with no children it is
     * firstLeft.
     */
    private int rightOfChildren() {
        int right = firstLeft;
        for (int i = 0; i < getChildCount(); i++) {
            right += getChildAt(i).getMeasuredWidth() + dividerWidth;
        }
        return right;
    }

    /**
     * Takes a recycled view of the item's type if there is one, lets the adapter bind it, and adds
     * it at index, where 0 means the front and -1 the end. A view without params gets WRAP_CONTENT
     * width and MATCH_PARENT height.
     */
    private View obtainView(int position, int index) {
        int type = adapter.getItemViewType(position);
        View convertView = null;
        if (type >= 0 && type < recycled.size() && !recycled.get(type).isEmpty()) {
            convertView = recycled.get(type).remove(0);
        }
        View child = adapter.getView(position, convertView, this);
        LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        }
        addViewInLayout(child, index, params, true);
        // Height is exact for MATCH_PARENT or a fixed size, and capped at the inner height for
        // WRAP_CONTENT. Width is left unconstrained unless the params fix it.
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        int heightSpec = params.height >= 0
                ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(height, params.height == LayoutParams.MATCH_PARENT ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
        int widthSpec = params.width >= 0
                ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        child.measure(widthSpec, heightSpec);
        return child;
    }

    /**
     * Detaches the child and files it under its item's view type, adding lists as needed; views
     * with a negative type, such as ITEM_VIEW_TYPE_IGNORE, are not kept.
     */
    private void recycle(View child, int position) {
        removeViewInLayout(child);
        int type = adapter.getItemViewType(position);
        if (type < 0) {
            return;
        }
        while (recycled.size() <= type) {
            recycled.add(new ArrayList<View>());
        }
        recycled.get(type).add(child);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The list handles every touch itself: taps and long presses are reported per item.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector runs first, so a fling on ACTION_UP has already started the scroller. The
        // IDLE check below then leaves the state at FLING, and onLayout moves it to IDLE when the
        // fling ends.
        boolean handled = gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (scroller.isFinished()) {
                setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE);
            }
            // Called on every up or cancel, whether the gesture was a tap, a drag or a fling.
            if (actionListener != null) {
                actionListener.onActionUp();
            }
        }
        return handled || super.onTouchEvent(event);
    }

    /**
     * Index of the child under (x, y) in this view's coordinates, or -1 if none. This is a child
     * index, not an adapter position.
     */
    private int positionAt(float x, float y) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                return i;
            }
        }
        return -1;
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // A touch stops a running fling; returning true keeps the detector receiving the rest
            // of the gesture.
            boolean wasFlinging = !scroller.isFinished();
            scroller.forceFinished(true);
            if (wasFlinging) {
                setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE);
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Keeps parents from taking over the drag. distanceX is positive when the finger moves
            // left, which scrolls further along; onLayout clamps the result.
            getParent().requestDisallowInterceptTouchEvent(true);
            setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_TOUCH_SCROLL);
            currentX += (int) distanceX;
            requestLayout();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // The fling starts at the current offset with the velocity reversed, because a finger
            // moving right scrolls back; it is bounded by 0 and maxX.
            scroller.fling(currentX, 0, (int) -velocityX, 0, 0, maxX == Integer.MAX_VALUE ? Integer.MAX_VALUE : maxX, 0, 0);
            setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_FLING);
            requestLayout();
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            int index = positionAt(e.getX(), e.getY());
            if (index >= 0 && getOnItemClickListener() != null) {
                // Child index plus firstPosition gives the adapter position.
                int position = firstPosition + index;
                getOnItemClickListener().onItemClick(FxHorizontalListView.this, getChildAt(index), position, adapter.getItemId(position));
                return true;
            }
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            int index = positionAt(e.getX(), e.getY());
            if (index >= 0 && getOnItemLongClickListener() != null) {
                int position = firstPosition + index;
                View child = getChildAt(index);
                // Haptic feedback is played only when the listener consumes the long press.
                if (getOnItemLongClickListener().onItemLongClick(FxHorizontalListView.this, child, position, adapter.getItemId(position))) {
                    performHapticFeedback(android.view.HapticFeedbackConstants.LONG_PRESS);
                }
            }
        }
    }
}
