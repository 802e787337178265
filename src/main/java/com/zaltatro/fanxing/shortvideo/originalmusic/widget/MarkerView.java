/*
 * Forwards input on a focusable RelativeLayout to a MarkerListener. Touch down, move and up become
 * pressed, dragged and released callbacks with the raw screen X. Gaining focus becomes
 * onMarkerFocused, and each draw calls onMarkerDrawn. D-pad left, right and centre become key
 * callbacks, with key-down counting repeats to widen the step size. Any key-up resets that count
 * and calls onKeyReleased. Without a listener, touches are still consumed but nothing is reported.
 */
package com.zaltatro.fanxing.shortvideo.originalmusic.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.zaltatro.shortvideo.common.util.DebugLog;

public class MarkerView extends RelativeLayout {

    private int keyRepeatCount;

    private MarkerListener listener;

    public MarkerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 获取焦点，否则按键控制无效
        setFocusable(true);
        keyRepeatCount = 0;
        listener = null;
    }

    public void setListener(MarkerListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only down, move and up are forwarded, and other actions, including cancel, produce no
        // callback. Returning true keeps the rest of the gesture's events coming to this view.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.onMarkerPressed(this, event.getRawX());
                }
                if (DebugLog.debug) DebugLog.debugTag("MarkerView", " onTouchEvent markerTouchStart");
                break;
            case MotionEvent.ACTION_UP:
                if (listener != null) {
                    listener.onMarkerReleased(this);
                }
                if (DebugLog.debug) DebugLog.debugTag("MarkerView", " onTouchEvent markerTouchEnd");
                break;
            case MotionEvent.ACTION_MOVE:
                if (listener != null) {
                    listener.onMarkerDragged(this, event.getRawX());
                }

                if (DebugLog.debug) DebugLog.debugTag("MarkerView", " onTouchEvent markerTouchMove");
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction,
                                  Rect previouslyFocusedRect) {

        // Only gaining focus is reported; losing it is just logged.
        if (gainFocus && listener != null) {
            listener.onMarkerFocused(this);
        }

        if (DebugLog.debug) DebugLog.debugTag("MarkerView", " onFocusChanged markerFocus");

        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (DebugLog.debug) DebugLog.debugTag("MarkerView", " onDraw");
        if (listener != null) listener.onMarkerDrawn();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (DebugLog.debug) DebugLog.debugTag("MarkerView", " onKeyDown");
        /*
         * Step size grows as the key repeats
         */
        ++keyRepeatCount;
        // keyRepeatCount/2 is integer division before the square root, and the root is truncated.
        // Presses 1 to 5 give step 1, presses 6 to 15 give step 2, step 3 starts at press 16 and
        // step 4 at press 30.
        int mStepSize = (int) Math.sqrt(keyRepeatCount / 2 + 1);
        // Without a listener, or for any other key, the event goes to the RelativeLayout default
        // handling while the repeat count still grows.
        if (listener != null) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    listener.onKeyLeft(this, mStepSize);
                    if (DebugLog.debug) DebugLog.debugTag("MarkerView", " onKeyDown markerLeft");
                    return true;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    listener.onKeyRight(this, mStepSize);
                    if (DebugLog.debug) DebugLog.debugTag("MarkerView", " onKeyDown markerRight");
                    return true;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    listener.onKeyEnter(this);
                    if (DebugLog.debug) DebugLog.debugTag("MarkerView", " onKeyDown markerEnter");
                    return true;
                default:
                    break;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Any key release, not only a D-pad one, resets the step growth.
        keyRepeatCount = 0;

        if (listener != null) {
            listener.onKeyReleased();
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Each callback that takes a marker gets the MarkerView that produced it; x values are raw
     * screen coordinates from getRawX.
     */
    public interface MarkerListener {

        void onMarkerPressed(MarkerView marker, float x);

        void onMarkerDragged(MarkerView marker, float x);

        void onMarkerReleased(MarkerView marker);

        void onMarkerFocused(MarkerView marker);

        void onKeyLeft(MarkerView marker, int stepSize);

        void onKeyRight(MarkerView marker, int stepSize);

        void onKeyEnter(MarkerView marker);

        void onKeyReleased();

        void onMarkerDrawn();

    }

}
