/*
 * Feeds touches to a GestureDetector whose callbacks move slideOffset and call clampSlide, which
 * keeps the rows within those shown. Lifting the finger while sliding calls onStopSlide and
 * schedules scrollTimeout. A new touch cancels it; when it runs, it calls resetSlide and
 * onScrollTimeout. Any resetSlide, including the one inside seekToCentre, also drops the pending
 * timeout.
 */
package com.zaltatro.framework.lyric2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * A lyric view driven by touch: dragging slides the rows (a fling too, when enabled), a tap goes to
 * the tap listener, or while sliding with hover open seeks to the centre time. Sliding ends by
 * itself a while after the finger is lifted.
 */
public class EventLyricView extends BaseLyricView {

    /**
     * Taps on the view.
     */
    public interface LyricTapListener {
        void onSinglerTap(View view);

        void onDoubleTap();
    }

    /**
     * Delay (ms) after the finger is lifted before an idle slide is ended.
     */
    private static final long SCROLL_TIMEOUT = 3000;

    private LyricTapListener tapListener;

    private GestureDetector gestureDetector;

    private final Runnable scrollTimeout = new Runnable() {
        @Override
        public void run() {
            if (sliding) {
                resetSlide();
                if (lyricEventListener != null) {
                    lyricEventListener.onScrollTimeout();
                }
            }
        }
    };

    public EventLyricView(Context context) {
        super(context);
        init(context);
    }

    public EventLyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EventLyricView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down keeps the detector reporting the scroll, fling and taps
                // that follow.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (lyricData == null || lyricData.getRowCount() == 0) {
                    return false;
                }
                if (!sliding) {
                    sliding = true;
                    if (lyricEventListener != null) {
                        lyricEventListener.onStartSlide();
                    }
                }
                // distanceY is the previous y minus the new one, so subtracting it moves the rows
                // with the finger. A 10 px drag down gives distanceY -10 and adds 10 to the
                // offset, which brings earlier rows to the middle.
                slideOffset -= distanceY;
                clampSlide();
                invalidate();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A fling only adds to a slide already started by scrolling, and the offset jumps
                // at once rather than easing. For example, 2000 px/s adds 500 px before clamping.
                if (!enableFling || !sliding) {
                    return false;
                }
                // A quarter of a second's travel at the fling speed.
                slideOffset += velocityY / 4f;
                clampSlide();
                invalidate();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // While sliding with hover open, a tap seeks to the centre time instead of going
                // to the tap listener. The detector calls this only once no double tap can follow.
                if (sliding && openHover) {
                    seekToCentre();
                } else if (tapListener != null) {
                    tapListener.onSinglerTap(EventLyricView.this);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (tapListener != null) {
                    tapListener.onDoubleTap();
                }
                return true;
            }
        });
    }

    public void setLyricViewClickListener(LyricTapListener listener) {
        tapListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // A new touch keeps the slide going by cancelling the pending timeout.
            removeCallbacks(scrollTimeout);
        }
        boolean handled = gestureDetector.onTouchEvent(event);
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && sliding) {
            if (lyricEventListener != null) {
                lyricEventListener.onStopSlide();
            }
            // Each lift while sliding posts the timeout once, since the down before it removed any
            // earlier one.
            postDelayed(scrollTimeout, SCROLL_TIMEOUT);
        }
        return handled || super.onTouchEvent(event);
    }

    @Override
    public void resetSlide() {
        // Dropping the pending timeout first means an old timeout cannot end a slide that starts
        // after this reset.
        removeCallbacks(scrollTimeout);
        super.resetSlide();
    }
}
