/*
 * Pooled per-span frame counter. FrameMonitor counts frames and records the first and last frame
 * times into it, and getFps and getDroppedFrames turn those into a rate capped at 60 and a
 * shortfall measured against 60 fps.
 */
package com.zaltatro.common.app.monitor.frame;

import java.util.ArrayDeque;
import java.util.Queue;

public class FrameSample {

    /**
     * A static, unsynchronized pool shared by obtain and recycle.
     */
    private static final Queue<FrameSample> pool = new ArrayDeque<>();

    private int frameRendered = 0;
    private long startTime = 0;
    private long endTime = 0;

    private FrameSample() {
    }

    public static FrameSample obtain() {
        FrameSample item = pool.poll();
        if (item == null) {
            item = new FrameSample();
        }
        return item;
    }

    public void recycle() {
        frameRendered = 0;
        startTime = 0;
        endTime = 0;
        pool.offer(this);
    }


    void onRendered(long renderedTime) {
        // A startTime of 0 means not yet started; the first rendered time sets it, and later times
        // move endTime.
        if (startTime == 0) {
            startTime = renderedTime;
        } else {
            endTime = renderedTime;
        }
    }

    void countFrame() {
        frameRendered++;
    }

    public int getFps() {
        // A zero span or no counted frames returns 60, which avoids dividing by zero.
        if (endTime == startTime || frameRendered == 0) {
            return 60;
        }
        return calculateFps(frameRendered, endTime - startTime);
    }

    static int calculateFps(int frameRendered, long timeSpan) {
        // Integer division truncates; for example, 30 frames over 600 ms gives 50.
        int fps = (int) (frameRendered * 1000 / timeSpan);
        if (fps > 60) {
            fps = 60;
        }
        return fps;
    }

    public int getDroppedFrames() {
        long timeSpan = endTime - startTime;
        // For example, a 500 ms span expects ceil(30.0) = 30 frames, so 25 rendered frames means 5
        // dropped; negative results are clamped to 0.
        int mayFrameRendered = (int) Math.ceil(timeSpan / 1000f * 60);
        int dropped = mayFrameRendered - frameRendered;
        if (dropped < 0) {
            dropped = 0;
        }
        return dropped;
    }

}
