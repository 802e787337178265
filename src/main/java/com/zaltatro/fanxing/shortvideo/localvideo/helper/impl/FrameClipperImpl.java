/*
 * Clips a video's frames in segments on a background thread and reports each finished segment on
 * the main thread. startClipping spawns a ClipWorker that walks up to partCount frames from a
 * start position, skipping frames the provider already caches and otherwise fetching, scaling and
 * caching them, while polling the volatile stopped flag. The worker posts message 1 with the
 * number of frames handled, or message 3 when it stops early. The main-thread handler then updates
 * state, fires the callback and starts the next segment until every frame the provider counts is
 * clipped. Message 2 marks a timeout, which reports completion once and then blocks further
 * starts.
 */
package com.zaltatro.fanxing.shortvideo.localvideo.helper.impl;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.zaltatro.fanxing.shortvideo.controller.FrameProvider;
import com.zaltatro.fanxing.shortvideo.localvideo.helper.FrameClipper;

/**
 * 该类是视频帧的解析封装类，对解析的各种操作进行封装
 */
public class FrameClipperImpl implements FrameClipper {

    private static FrameClipperImpl instance;

    /**
     * Double-checked locking: the synchronized block is entered only while instance is null, and
     * the second check keeps two racing callers from building two instances.
     */
    public static FrameClipper getInstance() {
        if (instance == null) {
            synchronized (FrameClipperImpl.class) {
                if (instance == null) {
                    instance = new FrameClipperImpl();
                }
            }
        }
        return instance;
    }

    private FrameClipper.ClipCallback callback;

    private FrameProvider provider = null;

    /**
     * 默认8，每次剪辑的帧数量
     */
    private int partCount = 8;

    /**
     * 默认1000，表示每个帧的间隔毫秒数
     */
    private long delayMs = 1000;

    /******************** 剪辑状态 ************************/
    /**
     * 空闲
     */
    private static final int STATE_IDLE = 0;

    /**
     * 执行中
     */
    private static final int STATE_RUNNING = 1;

    /**
     * 停止
     */
    private static final int STATE_STOP = 2;

    /**
     * 超时的状态
     */
    private static final int STATE_TIMEOUT = 3;

    /******************** 剪辑状态结束 ************************/

    private Handler handler;

    /**
     * startClipping refuses to start in RUNNING and TIMEOUT and starts in IDLE and STOP. Only the
     * handler's messages and reset move state away from RUNNING or TIMEOUT.
     */
    private int state = STATE_IDLE;

    /**
     * Written by stopAnalysis and read by the worker between frames, hence volatile; message 3,
     * message 1's stopped branch, startClipping and reset clear it.
     */
    private volatile boolean stopped = false;

    /**
     * Total frames handled across finished segments; it becomes the start position of the next
     * segment.
     */
    private int clippedCount = 0;

    /**
     * Start of the current segment, used only for the logged durations.
     */
    private long startTime = 0;

    /**
     * Kept so reset can join the current worker; each startClipping replaces it.
     */
    private Thread workerThread;

    private FrameClipperImpl() {
        initHandler();
    }

    /**
     * 初始化Handler
     */
    private void initHandler() {
        // Bound to the main looper, so all three message cases, and the callback, run on the main
        // thread.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // 帧剪辑完成
                    case 1:
                        if (!stopped) {
                            // STOP rather than RUNNING, so the startClipping call below passes its
                            // guard.
                            state = STATE_STOP;
                            // STATE_STOP equals 2, so this drops any pending timeout message (what
                            // 2).
                            removeMessages(STATE_STOP);
                            clippedCount = clippedCount + (Integer) msg.obj;
                            Log.d("TTTFrame", "clipping time = " + (System.currentTimeMillis() - startTime));
                            if (callback != null) {
                                callback.onClipFinished();
                            }
                            // 继续剪辑下一段
                            if (provider != null && clippedCount < provider.getFrameCount()) {
                                // Example: 20 frames with partCount 8: segments report 8, 8 and 4,
                                // so clippedCount goes 8, 16, 20, and the third time no further
                                // segment starts.
                                startClipping(clippedCount);
                            }
                        } else {
                            // A stop arrived after the worker's last check, so no message 3 follows.
                            removeMessages(2);
                            state = STATE_IDLE;
                            stopped = false;
                        }
                        break;
                    // 超时
                    case 2:
                        state = STATE_TIMEOUT;
                        Log.d("TTTFrame", "time out time = " + (System.currentTimeMillis() - startTime));
                        if (callback != null) {
                            callback.onClipFinished();
                            // Cleared so no later message 1 calls it again. state stays TIMEOUT,
                            // which makes startClipping return until message 3 or reset sets it
                            // back to IDLE.
                            callback = null;
                        }

                        break;
                    // 停止解析
                    case 3:
                        Log.d("TTTFrame", "stop msg");
                        // The worker stopped early: a pending timeout is dropped and the clipper
                        // returns to idle, ready for a new startClipping.
                        removeMessages(2);
                        state = STATE_IDLE;
                        stopped = false;
                        break;
                }
            }

        };
    }

    @Override
    public void reset() {
        // Signals any running worker to exit at its next check and waits for it to end.
        stopAnalysis();
        // Joins on the calling thread, which waits until the worker next checks stopped and exits.
        if (workerThread != null) {
            try {
                workerThread.join();
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the caller can still see it; reset then goes on
                // clearing state.
                Thread.currentThread().interrupt();
            }
            workerThread = null;
        }
        state = STATE_IDLE;
        clippedCount = 0;
        callback = null;
        stopped = false;
        if (provider != null) {
            // The provider is released and forgotten, so setProvider must be called again before
            // the next startClipping.
            provider.release();
        }
        provider = null;
        // Drops messages the worker posted before the join, so a stale 1 or 3 can't restart
        // clipping or fire a callback after reset.
        handler.removeCallbacksAndMessages(null);
        Log.d("TTTFrame", "clippingManagerReleased");
    }

    @Override
    public void release() {

    }

    // 停止剪辑
    @Override
    public void stopAnalysis() {
        Log.d("TTTFrame", "stopAnalysisFrame");
        // Only sets the flag. The worker notices it before its next frame or right after a fetch,
        // and its message 3 or message 1's stopped branch returns the clipper to idle.
        stopped = true;
    }

    /**
     * 开始剪辑操作
     * 
     * @param position
     *            解析的起始位置
     */
    public void startClipping(int position) {
        // 正在执行中
        if (state == STATE_RUNNING || state == STATE_TIMEOUT || provider == null || handler == null) {
            // Returns silently while a segment runs, after a timeout, or without a provider, so
            // the caller gets no sign the request was ignored.
            return;
        }
        state = STATE_RUNNING;
        stopped = false;
        startTime = System.currentTimeMillis();
        // Each segment gets a new thread; the guard above keeps a second one from starting while a
        // segment is RUNNING.
        workerThread = new Thread(new ClipWorker(position));
        workerThread.start();
    }

    /**
     * 帧数据剪辑
     * 
     * @category 实现接口<b>Runnable</b>
     */
    private class ClipWorker implements Runnable {
        private int startPos;

        /**
         * 构造方法，传入参数
         */
        public ClipWorker(int position) {
            this.startPos = position;
        }

        @Override
        public void run() {
            Log.d("TTTFrame", "start Thread");
            runClipping(startPos);
        }

        /**
         * 运行剪辑
         */
        private void runClipping(int startPos) {
            if (provider != null) {
                int count = provider.getFrameCount();
                // Example: 20 frames from startPos 16 with partCount 8 leaves 4, so rangeCount is
                // 4 and frames 16 to 19 are clipped.
                int remainCount = count - startPos;
                // 每次剪辑的帧数量
                int rangeCount = partCount > remainCount ? remainCount : partCount;
                // 须注意position大于count的异常场景
                for (int i = startPos; i < startPos + rangeCount; i++) {
                    // 停止
                    if (stopped) {
                        Log.d("TTTFrame", "stop Thread");
                        if (handler != null) {
                            handler.sendEmptyMessage(3);
                        }
                        return;
                    }

                    try {
                        // An exception from one frame is printed and the loop moves to the next
                        // frame, which still counts toward rangeCount.
                        if (!clipFrame(i)) {
                            // 如果当前生成的图片被回收，由于当前判断的延迟，图片已被回收，需通知结束主线程
                            if (handler != null) {
                                Log.d("TTTFrame", "stop create bitmap");
                                handler.sendEmptyMessage(3);
                            }
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                Log.d("TTTFrame", "Thread finish");
                if (handler != null) {
                    // rangeCount travels as msg.obj and is added to clippedCount on the main
                    // thread.
                    handler.sendMessage(handler.obtainMessage(1, rangeCount));
                }
            }
        }

        /**
         * 对当前帧进行裁剪
         */
        private boolean clipFrame(int pos) throws Exception {
            boolean isOk = true;
            // Frames already in the provider's cache are skipped without fetching. A null or
            // recycled fetch also returns true, so the segment continues past that frame.
            String key = provider.frameKey(pos);
            Bitmap bitmap = provider.getCachedBitmap(key);

            if (bitmap == null) {
                bitmap = provider.getFrameAtMs(provider.frameTimeMs(pos));
                // 检验当前图片是否被回收
                if (bitmap != null && !bitmap.isRecycled()) {
                    if (stopped) {
                        // The stop arrived during the fetch, so the unscaled bitmap is recycled
                        // instead of cached, and false makes runClipping post message 3.
                        bitmap.recycle();
                        isOk = false;
                    } else {
                        Bitmap newBitmap = provider.scaleBitmap(bitmap);
                        provider.cacheBitmap(key, newBitmap);
                    }
                }
            }
            return isOk;
        }
    }

    @Override
    public void setProvider(FrameProvider frameProvider) {
        // Releases the previous provider before keeping the new one.
        if (this.provider != null) {
            this.provider.release();
            this.provider = null;
        }
        this.provider = frameProvider;
    }

    @Override
    public FrameProvider getProvider() {
        return provider;
    }

    @Override
    public void setDelay(long delay) {
        this.delayMs = delay;
    }

    @Override
    public void setPartCount(int partCount) {
        // Zero or negative counts fall back to the default of 8.
        this.partCount = partCount;
        if (this.partCount <= 0) {
            this.partCount = 8;
        }
    }

    @Override
    public void setCallback(ClipCallback callback) {
        // Called on the main thread after each finished segment; a timeout clears it.
        this.callback = callback;
    }

}
