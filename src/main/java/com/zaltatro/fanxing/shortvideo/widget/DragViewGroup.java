/*
 * Lets the user pull a page down and close it. The intercept takes over a gesture only when the
 * pull is downward, past the touch slop and not taken by a scrolling child. onTouchEvent then
 * moves the scroll offset, release chooses whether to slide out or spring back and animates with a
 * Scroller, and computeScroll runs that animation to its end. Every state change and every offset
 * goes to the listener.
 */
package com.zaltatro.fanxing.shortvideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * Root of a page that the user can drag down to close. Pulling the page further than a quarter of
 * its height and letting go slides it out and reports state 0 with finish set; a shorter pull
 * springs back and reports state 0 without it. The listener hears every scroll offset, so the
 * host can fade its background.
 */
public class DragViewGroup extends FrameLayout {

    public static final int STATE_IDLE = 0;
    public static final int STATE_DRAGGING = 1;
    public static final int STATE_SETTLING = 2;

    public interface ScrollChangeListener {
        /**
         * @param newState     STATE_IDLE, STATE_DRAGGING or STATE_SETTLING
         * @param isFinishBack true when the page has slid out and should be closed
         */
        void onScrollStateChanged(int newState, boolean isFinishBack);

        /**
         * @param deltaY how far the page is pulled down, in pixels
         */
        void onScrolled(float deltaY);
    }

    private ScrollChangeListener scrollChangeListener;
    private final Scroller scroller;
    /**
     * The least downward travel, in pixels, before a move counts as a drag.
     */
    private final int touchSlop;
    private float downX;
    private float downY;
    /**
     * Y of the previous event. Each move scrolls by the distance from it, not from the down point.
     */
    private float lastY;
    private int state = STATE_IDLE;
    /**
     * Set on release when the pull passed the quarter mark. It survives settling and is cleared on
     * any other state, so only a slide-out that runs to its end reports finish.
     */
    private boolean finishing = false;

    public DragViewGroup(Context context) {
        this(context, null);
    }

    public DragViewGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setScrollChangeListener(ScrollChangeListener listener) {
        this.scrollChangeListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                lastY = downY;
                // A touch during the settle animation stops the page where it is and takes the
                // gesture. Switching to dragging through setState drops the earlier finish
                // decision.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                    setState(STATE_DRAGGING);
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                // Only a downward pull that the content itself cannot take starts a drag.
                if (dy > touchSlop && Math.abs(dy) > Math.abs(dx) && !canContentScrollUp()) {
                    lastY = ev.getY();
                    setState(STATE_DRAGGING);
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // A down event claims the gesture here only when a drag has already started.
                return state == STATE_DRAGGING;
            case MotionEvent.ACTION_MOVE:
                if (state == STATE_DRAGGING) {
                    // Moving the finger down gives a positive delta and a more negative scroll Y:
                    // at -40, a 10 px step makes it -50.
                    int delta = (int) (event.getY() - lastY);
                    lastY = event.getY();
                    // The page never moves above its resting place.
                    int target = Math.min(0, getScrollY() - delta);
                    scrollTo(0, target);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (state == STATE_DRAGGING) {
                    release();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    private void release() {
        int scrollY = getScrollY();
        // For a page 800 px tall the mark is 200 px. A pull to -250 slides out to -800, and a pull
        // to -150 goes back to 0.
        finishing = -scrollY > getHeight() / 4;
        int target = finishing ? -getHeight() : 0;
        setState(STATE_SETTLING);
        // Animates over 250 ms from the current offset by the remaining distance. invalidate
        // starts the draw passes that call computeScroll.
        scroller.startScroll(0, scrollY, 0, target - scrollY, 250);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            invalidate();
        } else if (state == STATE_SETTLING) {
            setState(STATE_IDLE);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollChangeListener != null) {
            // Scroll Y is negative while the page is pulled down, so it is negated to give the
            // pull distance.
            scrollChangeListener.onScrolled(-t);
        }
    }

    private void setState(int newState) {
        if (state == newState) {
            return;
        }
        state = newState;
        // Worked out before finishing is cleared, so the idle report after a slide-out still
        // carries true.
        boolean finishBack = newState == STATE_IDLE && finishing;
        if (newState != STATE_SETTLING) {
            finishing = false;
        }
        if (scrollChangeListener != null) {
            scrollChangeListener.onScrollStateChanged(newState, finishBack);
        }
    }

    private boolean canContentScrollUp() {
        for (int i = 0; i < getChildCount(); i++) {
            if (canScrollUp(getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Searches the whole visible subtree, so a list nested inside other layouts scrolls up before
     * the page can be pulled.
     */
    private static boolean canScrollUp(View view) {
        if (view.getVisibility() != VISIBLE) {
            return false;
        }
        if (view.canScrollVertically(-1)) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (canScrollUp(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}
