package com.zaltatro.framework.lyric;

import android.os.SystemClock;

/**
 * Eases a lyric view from one row to the next: after startScroll(distance) the offset goes from
 * distance back to 0 in the scroll speed's time (ms).
 */
public class LyricScroller {

    private int scrollSpeed = 300;

    private float startOffset;

    private long startTime;

    public void setScrollSpeed(int scrollSpeed) {
        this.scrollSpeed = Math.max(0, scrollSpeed);
    }

    public int getScrollSpeed() {
        return scrollSpeed;
    }

    /**
     * Starts a move of the given distance (px), on top of what is left of the current one.
     */
    public void startScroll(float distance) {
        startOffset = getOffset() + distance;
        startTime = SystemClock.uptimeMillis();
    }

    public float getOffset() {
        if (scrollSpeed <= 0 || startOffset == 0) {
            return 0;
        }
        long elapsed = SystemClock.uptimeMillis() - startTime;
        if (elapsed >= scrollSpeed) {
            startOffset = 0;
            return 0;
        }
        return startOffset * (1f - (float) elapsed / scrollSpeed);
    }

    public boolean isFinished() {
        return getOffset() == 0;
    }

    public void stop() {
        startOffset = 0;
    }
}
