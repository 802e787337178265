/*
 * Turns a vertical drag into a seek. Once the finger has gone past the touch slop, the rows follow
 * it through slideOffset and the player's progress updates are stopped. On release, the row then
 * in the middle is found and the player is sent to its begin time. Without a lyric, touches go to
 * the plain view handling.
 */
package com.zaltatro.framework.lyric;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * A full screen lyric view the user can drag up and down; on release the player is sent to the
 * start of the row then in the middle.
 */
public class SlideLyricView extends FullScreenLyricView {

    /**
     * The player behind the view.
     */
    public interface SlidingListener {
        long getCurrentPosition();

        long getDuration();

        void stopProgressUpdates();

        void seekTo(long seekTo);
    }

    private SlidingListener slidingListener;

    private float downY;

    private boolean sliding;

    private final int touchSlop;

    public SlideLyricView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public SlideLyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public SlideLyricView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSlidingListener(SlidingListener slidingListener) {
        this.slidingListener = slidingListener;
    }

    /**
     * The row in the middle once the rows are shifted by the drag.
     */
    private int centreRow() {
        LyricData data = lyricData;
        int rows = data == null ? 0 : data.getRowCount();
        if (rows == 0) {
            return -1;
        }
        // Each row height of drag moves one row, rounded: current row 10, offset 75 and row height
        // 30 give 10 - round(2.5) = 7. The result is kept within 0..rows-1.
        int row = data.getCurrentRow() - Math.round(slideOffset / getRowHeight());
        return Math.max(0, Math.min(rows - 1, row));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        LyricData data = lyricData;
        if (data == null || data.getRowCount() == 0) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                // Claiming the down event makes the move and up events that follow come here.
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - downY;
                if (!sliding && Math.abs(dy) > touchSlop) {
                    sliding = true;
                    if (slidingListener != null) {
                        slidingListener.stopProgressUpdates();
                    }
                }
                if (sliding) {
                    // The offset is the distance from the down point, not a running sum, and it
                    // still includes the slop already travelled.
                    slideOffset = dy;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (sliding) {
                    // The row is read before slideOffset is cleared, because centreRow depends on
                    // it.
                    int row = centreRow();
                    sliding = false;
                    slideOffset = 0;
                    long[] begins = data.getRowBeginTime();
                    if (slidingListener != null && row >= 0 && begins != null && row < begins.length) {
                        long seekTo = begins[row];
                        long duration = slidingListener.getDuration();
                        // A begin time past the end is capped at the duration. An unknown duration
                        // (0 or less) leaves it as it is.
                        if (duration > 0) {
                            seekTo = Math.min(seekTo, duration);
                        }
                        slidingListener.seekTo(seekTo);
                    }
                    invalidate();
                }
                // A release without a slide seeks nothing but still ends the gesture here.
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean isScrolling() {
        return sliding || super.isScrolling();
    }
}
