/*
 * Keeps a pager's parent from taking horizontal swipes until a drag heads past an edge the pager
 * cannot move over. On touch down the pager claims the gesture. On move it releases the gesture
 * once the finger travels beyond the paging slop toward a blocked edge. On up or cancel it
 * releases it again. The edge rules come from a listener set up at construction.
 */
package com.zaltatro.fanxing.core.modul.photo.preview;

import android.content.Context;
import android.support.v4.view.ViewConfigurationCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class PreviewViewPager extends ViewPager {

    private float downX;
    private int touchSlop;
    private final String TAG = PreviewViewPager.class.getSimpleName();
    private EdgeListener edgeListener;

    public PreviewViewPager(Context context) {
        super(context);
        init();
    }

    public PreviewViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        Context context = getContext();
        ViewConfiguration configuration = ViewConfiguration.get(context);
        // Paging slop scaled for the screen density; drags shorter than this never release the
        // gesture.
        touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);
        edgeListener = new EdgeListener() {
            @Override
            public boolean canScrollLeft() {
                // Dragging to the right reveals the previous page, which is impossible on page 0.
                return getCurrentItem() > 0;
            }

            @Override
            public boolean canScrollRight() {
                // The right edge is never treated as blocked, so leftward drags stay with the
                // pager.
                return true;
            }
        };
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        final float x = ev.getX();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                float offset = x - downX;
                if (edgeListener != null) {
                    // For example, a 30 px rightward drag against a 24 px slop on page 0 hands the
                    // gesture to the parent.
                    if (offset > touchSlop && !edgeListener.canScrollLeft()) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    } else if (offset < -touchSlop && !edgeListener.canScrollRight()) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                } else {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }

        // An IllegalArgumentException from the base dispatch is printed and the event is reported
        // as unhandled instead of propagating.
        try {
            return super.dispatchTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static interface EdgeListener {
        boolean canScrollLeft();
        boolean canScrollRight();
    }
}
