/*
 * Creates count InputSurfaces up front and tracks free ones as indices in a FIFO queue; callers
 * take an index with dequeueUnusedInputSurface, look the surface up with getInputSurface and hand
 * the index back with queueUnusedInputSurface.
 */
package com.zaltatro.shortvideo.media.codec;

import java.util.ArrayDeque;

/**
 * 固定数量的 InputSurface，按下标借出、归还。须在GL线程上创建和释放
 */
public class InputSurfacePool {

    private final InputSurface[] mSurfaces;
    private final ArrayDeque<Integer> mUnused = new ArrayDeque<Integer>();

    public InputSurfacePool(int count) {
        mSurfaces = new InputSurface[count];
        for (int i = 0; i < count; i++) {
            mSurfaces[i] = new InputSurface();
            mUnused.add(i);
        }
    }

    public InputSurface getInputSurface(int index) {
        if (index < 0 || index >= mSurfaces.length) {
            return null;
        }
        return mSurfaces[index];
    }

    /**
     * @return 空闲的下标；没有时为 -1
     */
    public synchronized int dequeueUnusedInputSurface() {
        Integer index = mUnused.poll();
        return index == null ? -1 : index;
    }

    public synchronized void queueUnusedInputSurface(int index) {
        // Out-of-range and already-free indices are ignored, so returning an index twice cannot
        // queue it twice.
        if (index >= 0 && index < mSurfaces.length && !mUnused.contains(index)) {
            mUnused.add(index);
        }
    }

    public synchronized void release() {
        for (InputSurface surface : mSurfaces) {
            if (surface != null) {
                surface.release();
            }
        }
        // Emptying the queue makes later dequeues return -1 rather than an index to a released
        // surface.
        mUnused.clear();
    }
}
