/*
 * Wraps a SwipeRefreshLayout whose pull-to-refresh gesture stays off until setCanRefresh(true),
 * because canRefresh starts false.
 */
package com.zaltatro.collegeshortvideo.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class DKSwipeRefreshLayout extends SwipeRefreshLayout {

    /**
     * 是否可以出发刷新事件。
     */
    boolean canRefresh = false;
    public DKSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While refresh is disabled it never intercepts, so touches go to the children, and the
        // short-circuit skips the super call.
        return isRefreshEnabled() && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public boolean isRefreshEnabled() {
        return this.canRefresh;
    }

    public void setCanRefresh(boolean canRefresh) {
        this.canRefresh = canRefresh;
    }
}
