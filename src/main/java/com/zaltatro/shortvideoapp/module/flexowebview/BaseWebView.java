/*
 * Works out a scroll state from scroll callbacks and touch events. A scroll change while the
 * finger is down means state 1, and one after the finger lifts means state 2. A delayed idleCheck
 * sets state 0 once IDLE_DELAY passes with no further scroll change or touch-down. The listener
 * hears every scroll change, but hears about a state only when it differs from the last one.
 */
package com.zaltatro.shortvideoapp.module.flexowebview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * A WebView that tells a listener how its content scrolls: each scroll change, and the scroll
 * state (0 idle, 1 dragged by the finger, 2 settling after the finger left).
 */
public class BaseWebView extends WebView {

    public interface OnWebViewOnScrollListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);

        void onScrollStateChanged(int newState);
    }

    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_TOUCH_SCROLL = 1;
    public static final int SCROLL_STATE_FLING = 2;

    /**
     * Quiet time in milliseconds after the last scroll change or finger lift before the state
     * falls back to idle.
     */
    private static final long IDLE_DELAY = 100;

    private OnWebViewOnScrollListener scrollListener;
    private int scrollState = SCROLL_STATE_IDLE;
    private boolean touching;

    private final Runnable idleCheck = new Runnable() {
        @Override
        public void run() {
            setScrollState(SCROLL_STATE_IDLE);
        }
    };

    public BaseWebView(Context context) {
        super(context);
    }

    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnWebViewOnScrollListener(OnWebViewOnScrollListener listener) {
        this.scrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScrollChanged(l, t, oldl, oldt);
        }
        // A state 2 carried into a new touch stays 2 until the first scroll change during that
        // touch turns it into 1.
        setScrollState(touching ? SCROLL_STATE_TOUCH_SCROLL : SCROLL_STATE_FLING);
        if (!touching) {
            // Removing and then re-posting restarts the timer, so idle fires 100 ms after the last
            // settling scroll, not the first.
            removeCallbacks(idleCheck);
            postDelayed(idleCheck, IDLE_DELAY);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                // A pending idle is cancelled so it cannot fire while the finger is down.
                removeCallbacks(idleCheck);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                // A lift after dragging moves to state 2. A tap with no scroll leaves state 0, and
                // the posted check then changes nothing.
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    setScrollState(SCROLL_STATE_FLING);
                }
                removeCallbacks(idleCheck);
                postDelayed(idleCheck, IDLE_DELAY);
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    private void setScrollState(int state) {
        // Repeated states are dropped, so each transition reaches the listener once.
        if (state != scrollState) {
            scrollState = state;
            if (scrollListener != null) {
                scrollListener.onScrollStateChanged(state);
            }
        }
    }
}
