/*
 * Wraps ResizeLayout for the video player. It forwards keyboard resize reports to one
 * PlayerTouchListener and feeds every touch to a GestureDetector before normal dispatch. Down and
 * up/cancel are reported raw. A confirmed single tap reports the tap and then a play toggle, a
 * double tap reports only the tap, and the first scroll of a gesture reports a drag start. Nothing
 * is tracked while no listener is set, and children always still get the event.
 */
package com.zaltatro.fanxing.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * The player's frame: besides the keyboard changes of ResizeLayout it reports the gestures on the
 * video. A single tap toggles playing, a double tap (likes) does not; the children still get their
 * touches.
 */
public class PlayerResizeLayout extends ResizeLayout {

    public interface PlayerTouchListener {
        void onSingleTap(float x, float y);

        void onDoubleTap(float x, float y);

        void onTouchDown(float x, float y);

        void onTouchUp(float x, float y);

        void onDragStart();

        void onPlayToggle();

        /**
         * The soft keyboard showed or hid: ResizeLayout's KEYBOARD_SHOWN (-1) or KEYBOARD_HIDDEN
         * (-2).
         */
        default void onKeyboardStateChanged(int state, int height) {
        }
    }

    private PlayerTouchListener touchListener;
    private final GestureDetector detector;
    /**
     * This is set by the first onScroll of a gesture and cleared on ACTION_DOWN, so onDragStart
     * fires at most once per gesture.
     */
    private boolean dragging;

    public PlayerResizeLayout(Context context) {
        this(context, null);
    }

    public PlayerResizeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerResizeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // This takes the single resize listener slot. Calling setOnResizeListener on this layout
        // later would stop onKeyboardStateChanged from being called.
        setOnResizeListener(new OnResizeListener() {
            @Override
            public void onResize(int state, int keyboardHeight) {
                if (touchListener != null) {
                    touchListener.onKeyboardStateChanged(state, keyboardHeight);
                }
            }
        });
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true from onDown is what lets the detector go on to report taps,
                // double taps and scrolls for the gesture.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (touchListener != null) {
                    touchListener.onSingleTap(e.getX(), e.getY());
                    touchListener.onPlayToggle();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (touchListener != null) {
                    touchListener.onDoubleTap(e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (!dragging) {
                    dragging = true;
                    if (touchListener != null) {
                        touchListener.onDragStart();
                    }
                }
                // The layout ignores the detector's result, so returning false here claims
                // nothing.
                return false;
            }
        });
    }

    public void setPlayerTouchListener(PlayerTouchListener listener) {
        this.touchListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (touchListener != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    dragging = false;
                    touchListener.onTouchDown(ev.getX(), ev.getY());
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    touchListener.onTouchUp(ev.getX(), ev.getY());
                    break;
                default:
                    break;
            }
            // The detector runs only while a listener is set, and its result does not change
            // whether super dispatches the event.
            detector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }
}
