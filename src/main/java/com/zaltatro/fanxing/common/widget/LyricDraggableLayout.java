/*
 * Keeps a panel at a set position in its parent and lets the user drag it vertically. The position
 * (lyricX, lyricY) is a top left corner in parent space. It is applied as a translation from
 * wherever layout puts the view, so each onLayout applies it again. Touches reach the children
 * until the finger moves vertically past the touch slop; then the layout intercepts the gesture
 * and moves with the finger, clamped to the parent's height.
 */
package com.zaltatro.fanxing.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Holds the lyric panel over the camera preview: it is placed at a given position and the user
 * may drag it up and down, within its parent.
 */
public class LyricDraggableLayout extends FrameLayout {

    /**
     * Distance in pixels a finger must move before a press becomes a drag.
     */
    private final int touchSlop;
    private View dragView;
    private int lyricX;
    private int lyricY;
    private boolean positionSet;
    private float downY;
    private float downTranslationY;
    private boolean dragging;

    public LyricDraggableLayout(Context context) {
        this(context, null);
    }

    public LyricDraggableLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LyricDraggableLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Picks the panel to drag (the first child); called again once the panel's stub is inflated.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        dragView = getChildCount() > 0 ? getChildAt(0) : null;
    }

    /**
     * Places the layout's top left corner at (x, y) in its parent.
     */
    public void setLyricPosition(int x, int y) {
        lyricX = x;
        lyricY = y;
        positionSet = true;
        applyPosition();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (positionSet) {
            applyPosition();
        }
    }

    private void applyPosition() {
        // Translation is an offset from the layout position, so the view appears at lyricX and the
        // clamped lyricY whatever its left and top are.
        setTranslationX(lyricX - getLeft());
        setTranslationY(clampY(lyricY) - getTop());
    }

    private int clampY(int y) {
        View parent = (View) getParent();
        // Before the parent has a height no bound is known, so y is used as is; onLayout applies
        // the clamp later.
        if (parent == null || parent.getHeight() <= 0) {
            return y;
        }
        // Example: parent 1000 high, this view 200 high: y 900 becomes 800, and y -50 becomes 0.
        return Math.max(0, Math.min(y, parent.getHeight() - getHeight()));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (dragView == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getRawY();
                downTranslationY = getTranslationY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only vertical movement starts a drag; from then on this returns true and the
                // rest of the gesture goes to onTouchEvent.
                if (Math.abs(ev.getRawY() - downY) > touchSlop) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragView == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getRawY();
                downTranslationY = getTranslationY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Raw coordinates are used because the view moves under the finger. Example: top
                // 100, translation 50 at the down, finger 30px lower: top 180, then clamped.
                int top = (int) (getTop() + downTranslationY + ev.getRawY() - downY);
                // Records the current x so that a later applyPosition keeps the panel where it is
                // horizontally.
                lyricX = (int) (getLeft() + getTranslationX());
                lyricY = clampY(top);
                positionSet = true;
                setTranslationY(lyricY - getTop());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }
}
