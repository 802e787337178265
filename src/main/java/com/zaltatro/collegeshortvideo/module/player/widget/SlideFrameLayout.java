/*
 * Turns horizontal finger drags into callbacks instead of scrolling any content itself.
 * onInterceptTouchEvent decides whether to take a gesture away from child views, and onTouchEvent
 * decides when a drag starts and reports offsets through OnSlideListener.onSlide. Both paths share
 * downX/downY, lastMotionX/lastMotionY, isDragging and unableToDrag, and a new ACTION_DOWN resets
 * that shared state. Drag-state changes pass through setScrollState, so the slide listener only
 * hears about real transitions. The edge band, computed in onMeasure, lets gestures that start
 * near a side and move inward go to other widgets.
 */
package com.zaltatro.collegeshortvideo.module.player.widget;

import android.content.Context;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

public class SlideFrameLayout extends FrameLayout {
    
    /**
     * Quintic ease-out, f(t) = (t-1)^5 + 1: f(0)=0 and f(1)=1, and halfway through f(0.5) = 1 -
     * 0.03125 = 0.96875, so most of the travel happens early.
     */
    private static final Interpolator scrollInterpolator = new Interpolator() {
        @Override
        public float getInterpolation(float t) {
            t -= 1.0f;
            return t * t * t * t * t + 1.0f;
        }
    };
    
    /**
     * Built with the ease-out interpolator; here it is only advanced, read and aborted while
     * handling ACTION_DOWN.
     */
    private Scroller scroller;
    private float downX;
    private float downY;
    /**
     * Set on every intercepted ACTION_DOWN.
     */
    private boolean touchTracking;
    
    private int touchSlop;
    private OnInterceptTouchListener interceptListener;
    private static final int STATE_IDLE          = 0;
    private int scrollState = STATE_IDLE;
    private OnSlideListener slideListener;
    private float lastMotionX;
    private float lastMotionY;
    
    private static final int STATE_LAYOUT    = 0;
    
    private int lastState = STATE_LAYOUT;
    
    private int pendingState = STATE_LAYOUT;
    
    private boolean isDragging = false;
    private int edgeSize;
    private int minFlingVelocity;
    private int maxFlingVelocity;
    
    private int maxEdgeSize;
    private int settleThreshold;

    private boolean unableToDrag = false;

    /**
     * All sizes scale with screen density; at density 3, minFlingVelocity is 1200 px/s,
     * settleThreshold is 6 px and maxEdgeSize is 48 px.
     */
    public SlideFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new Scroller(context, scrollInterpolator);
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        final float density = context.getResources().getDisplayMetrics().density;
        
        touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);
        minFlingVelocity = (int) (400 * density);
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        
        settleThreshold = (int) (2 * density);
        
        maxEdgeSize = (int) (16 * density);
    }
    
    /**
     * Chains through the two-argument constructor to the three-argument one with defStyle 0.
     */
    public SlideFrameLayout(Context context) {
        this(context, null);
    }
    
    public SlideFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // edgeSize is a tenth of the measured width, capped at 16dp; width 1080 at density 3 gives
        // min(108, 48) = 48, while width 300 gives min(30, 48) = 30.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int measuredWidth = getMeasuredWidth();
        final int maxEdgeSize = measuredWidth / 10;
        edgeSize = Math.min(maxEdgeSize, this.maxEdgeSize);
    }
    
    /**
     * True when x is in the left band moving right, or in the right band moving left; && binds
     * tighter than ||, so each side's pair is tested together.
     */
    private boolean isInEdgeDrag(float x, float dx) {
        return x < edgeSize && dx > 0 || x > getWidth() - edgeSize && dx < 0;
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The intercept listener sees every event that reaches this method, before any decision is
        // made.
        if (this.interceptListener != null) {
            this.interceptListener.onInterceptTouch(this, ev);
        }
        final int action = ev.getAction() & MotionEvent.ACTION_MASK;
        
        // Up and cancel are never intercepted; any leftover unableToDrag is cleared by the next
        // ACTION_DOWN.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            return false;
        }
        
        // Once a gesture is decided, later events skip the checks: a drag keeps being intercepted,
        // and a refused gesture stays with the children until the next down.
        if (action != MotionEvent.ACTION_DOWN) {
            if (isDragging) {
                return true;
            } else if (unableToDrag) {
                return false;
            }
        }
        
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                lastMotionX = downX = ev.getX();
                lastMotionY = downY = ev.getY();
                unableToDrag = false;

                // check if we're finished scrolling
                touchTracking = true;
                // Advances the scroller to now, so the gap between final and current X is up to
                // date.
                scroller.computeScrollOffset();

                // A settling animation is caught only if more than settleThreshold pixels remain;
                // otherwise the down does not start a drag.
                if (scrollState == SCROLL_STATE_SETTLING
                        && Math.abs(scroller.getFinalX() - scroller.getCurrX()) > settleThreshold) {
                    // Let the user 'catch' the view as it animates.
                    scroller.abortAnimation();
                    isDragging = true;
                    requestDisallowIntercept(true);
                    setScrollState(SCROLL_STATE_DRAGGING);
                } else {
                    isDragging = false;
                }
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                final float x = ev.getX();
                // Until a drag starts, lastMotionX still equals downX on this path, so dx is the
                // total horizontal travel since the down.
                final float dx = x - lastMotionX;
                final float xDiff = Math.abs(dx);
                final float y = ev.getY();
                final float yDiff = Math.abs(y - downY);

                // The edge test uses the down position: a gesture starting inside an edge band and
                // heading inward is given up for the rest of the gesture.
                if (dx != 0 && isInEdgeDrag(lastMotionX, dx)) {
                    // Edge drag: leave it to other widgets.
                    lastMotionX = x;
                    lastMotionY = y;
                    unableToDrag = true;
                    return false;
                }

                // Needs more than touchSlop horizontally and more than twice the vertical travel;
                // with slop 24 and xDiff 30, yDiff 10 starts a drag, yDiff 20 leaves it undecided,
                // and yDiff 25 refuses it.
                if (xDiff > touchSlop && xDiff * 0.5f > yDiff) {
                    isDragging = true;
                    requestDisallowIntercept(true);
                    setScrollState(SCROLL_STATE_DRAGGING);
                    // Anchors at the slop boundary so the first slide offset doesn't jump by
                    // touchSlop; down at 100, slop 24, x at 130 gives an anchor of 124.
                    lastMotionX = dx > 0 ? downX + touchSlop : downX - touchSlop;
                    lastMotionY = y;
                } else if (yDiff > touchSlop) {
                    // The finger has moved enough in the vertical
                    // direction, so do not drag horizontally.
                    unableToDrag = true;
                }
                break;
            }
        }
        // True on ACTION_DOWN only when a settling animation was caught.
        return isDragging;
    }
    

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false for a down carrying edge flags means this view receives nothing more of
        // that gesture.
        if (ev.getAction() == MotionEvent.ACTION_DOWN 
                && ev.getEdgeFlags() != 0) {
            return false;
        }
        
        final int action = ev.getAction();
        
        switch (action & MotionEvent.ACTION_MASK){
            case MotionEvent.ACTION_DOWN: {
                // Reached when no child consumed the down, so the positions are recorded here
                // instead of in the intercept path.
                scroller.abortAnimation();
                lastMotionX = downX = ev.getX();
                lastMotionY = downY = ev.getY();
                break;
            }
                
            case MotionEvent.ACTION_MOVE:
                if (!isDragging) {
                    final float x = ev.getX();
                    final float xDiff = Math.abs(x - lastMotionX);
                    final float y = ev.getY();
                    final float yDiff = Math.abs(y - lastMotionY);
                    
                    // Less strict than the intercept test: horizontal travel only has to exceed
                    // touchSlop and the vertical travel.
                    if (xDiff > touchSlop && xDiff > yDiff) {
                        isDragging = true;    
                        requestDisallowIntercept(true);
                        lastMotionX = x - downX > 0 ? downX + touchSlop : downX - touchSlop;
                        lastMotionY = y;
                        setScrollState(SCROLL_STATE_DRAGGING);
                        final ViewParent parent = getParent();
                        if (parent != null) {
                            parent.requestDisallowInterceptTouchEvent(true);
                        }
                    }
                }
                if (isDragging) {
                    if (this.slideListener != null) {
                        // lastMotionX/Y are not updated while dragging, so dx and dy are totals
                        // from the drag anchor, truncated to int, not per-event deltas.
                        this.slideListener.onSlide(this, (int) (ev.getX() - lastMotionX), (int) (ev.getY() - lastMotionY));
                    }
                }
                
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // Only an active drag is reset to idle; if no drag started, unableToDrag stays set
                // until the next down.
                if (isDragging){
                    setScrollState(SCROLL_STATE_IDLE);
                    resetDragState();
                }
                if (this.interceptListener != null) {
                    this.interceptListener.onInterceptTouch(this, ev);
                }
            }
        }

        // Consumes every event except an edge-flagged down, so the rest of the gesture keeps
        // arriving here.
        return true;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
    }
    
    /**
     * Parent may be null when the view is detached, so the request is skipped.
     */
    private void requestDisallowIntercept(boolean disallowIntecept) {
        final ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallowIntecept);
        }
    }
    /**
     * Values passed to OnSlideListener.onScrollStateChanged.
     */
    private static final int SCROLL_STATE_IDLE = 0;
    private static final int SCROLL_STATE_DRAGGING = 1;
    private static final int SCROLL_STATE_SETTLING = 2;
    
    /**
     * Ignores repeats, so listeners are called once per transition.
     */
    private void setScrollState(int state) {
        if (this.scrollState == state) {
            return;
        }
        this.scrollState = state;
        
        dispatchScrollState(this.scrollState);
    }

    private void dispatchScrollState(int scrollState) {
        if (this.slideListener != null) {
            this.slideListener.onScrollStateChanged(this, scrollState);
        }
    }

    private void resetDragState() {
        this.isDragging = false;
        this.unableToDrag = false;
    }
    
    public void setOnInterceptTouchListener(OnInterceptTouchListener listener) {
        this.interceptListener = listener;
    }
    
    public void setOnSlideListener(OnSlideListener listener) {
        this.slideListener = listener;
    }
    
    /**
     * Receives each event seen by onInterceptTouchEvent, plus up and cancel events that reach
     * onTouchEvent.
     */
    public interface OnInterceptTouchListener {
        public void onInterceptTouch(View v, MotionEvent ev);
    }
    
    /**
     * onSlide is called on every move while dragging; onScrollStateChanged receives 0, 1 or 2 as
     * defined above.
     */
    public interface OnSlideListener {
        public void onScrollStateChanged(SlideFrameLayout v, int scrollState);
        public void onSlide(SlideFrameLayout v, int dx, int dy);
    }
}
