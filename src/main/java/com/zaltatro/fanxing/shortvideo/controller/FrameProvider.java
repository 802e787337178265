package com.zaltatro.fanxing.shortvideo.controller;

import android.graphics.Bitmap;

/**
 * Supplies thumbnails of a video, one every getFrameInterval() ms, for frame strips such as the
 * clipping and cover pickers. Thumbnails are kept in a memory cache under frameKey(index).
 */
public interface FrameProvider {

    long getFrameInterval();

    void setFrameInterval(long interval);

    int getFrameCount();

    long getDuration();

    /**
     * The scaled thumbnail at index, from the cache or decoded and cached; null once released.
     */
    Bitmap getFrame(int index);

    /**
     * The full-size frame at the given time, not cached.
     */
    Bitmap getFrameAtMs(long ms);

    /**
     * The time of the frame at index, clamped to the duration.
     */
    long frameTimeMs(int index);

    void release();

    String frameKey(int index);

    Bitmap getCachedBitmap(String key);

    Bitmap scaleBitmap(Bitmap frame);

    void cacheBitmap(String key, Bitmap bitmap);
}
