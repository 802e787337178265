package com.zaltatro.fanxing.common.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose finger swipes can be switched off, or allowed per direction by a SwipeCallback.
 * A host activity that is a SwipeChecker decides as well whether swiping is on at all.
 */
public class SwipeViewPage extends ViewPager {

    /** Asked before a swipe towards the previous or the next page. */
    public interface SwipeCallback {
        boolean canSwipeToPrevious();

        boolean canSwipeToNext();
    }

    /** Implemented by the host activity. */
    public interface SwipeChecker {
        /** Whether swiping may start from the page shown now. */
        boolean isSwipeAllowed();

        /** Whether swiping is on at all. */
        boolean isSwipeEnabled();
    }

    private SwipeCallback swipeCallback;
    private boolean swipeEnabled = true;
    private float downX;

    public SwipeViewPage(Context context) {
        super(context);
    }

    public SwipeViewPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeCallback(SwipeCallback callback) {
        this.swipeCallback = callback;
    }

    public void disableSwipe() {
        swipeEnabled = false;
    }

    private boolean isSwipeOn() {
        if (!swipeEnabled) {
            return false;
        }
        if (getContext() instanceof SwipeChecker) {
            SwipeChecker checker = (SwipeChecker) getContext();
            return checker.isSwipeEnabled() && checker.isSwipeAllowed();
        }
        return true;
    }

    /**
     * Whether the finger, moved by dx since it went down, swipes towards a page that may be
     * reached.
     */
    private boolean isDirectionAllowed(float dx) {
        if (swipeCallback == null || dx == 0) {
            return true;
        }
        return dx > 0 ? swipeCallback.canSwipeToPrevious() : swipeCallback.canSwipeToNext();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
        }
        if (!isSwipeOn()) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !isDirectionAllowed(ev.getX() - downX)) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
        }
        if (!isSwipeOn()) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !isDirectionAllowed(ev.getX() - downX)) {
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
