/*
 * Counts down to a deadline on the elapsedRealtime clock, calling onTick about every
 * countDownInterval ms and onFinish once the deadline passes. start records the deadline and posts
 * the first message, and the handler then reschedules itself one message at a time until it
 * finishes or is cancelled. The no-argument Handler binds to the Looper of the thread that builds
 * the timer, so callbacks run on that thread. start, cancel and handleMessage all lock on the
 * timer itself.
 */
package com.zaltatro.fanxing.shortvideo.e;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

/**
 * 倒计时逻辑
 */

public abstract class CountDownTimer{
    /**
     * 倒计时指定未来的时间以毫秒为单位，和时间间隔之后的回调
     */
    private final long millisInFuture;

    /**
     * 时间间隔回调在未来（单位：毫秒）
     */
    private final long countDownInterval;

    /**
     * Absolute deadline in elapsedRealtime ms, set by start; each message subtracts the current
     * time from it.
     */
    private long stopTimeInFuture;

    /**
     * 布尔值，表示该CountDownTimer是否被取消
     */
    private boolean cancelled = false;

    /**
     * @param millisInFuture 自调用start后到倒计时结束的毫秒数，结束时调用onFinish
     * *
     * @param countDownInterval 间隔毫秒倒计时通知的回调
     */
    public CountDownTimer(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    /**
     * 取消倒计时。
     */
    public final synchronized void cancel() {
        cancelled = true;
        // The flag stops a message that is already being handled; removeMessages drops the ones
        // still queued.
        handler.removeMessages(MSG);
    }

    /**
     * 开始倒计时
     */
    public final synchronized CountDownTimer start() {
        cancelled = false;
        // A zero or negative duration finishes at once on the caller's thread with no tick.
        if (millisInFuture <= 0) {
            onFinish();
            return this;
        }
        stopTimeInFuture = SystemClock.elapsedRealtime() + millisInFuture;
        // Sent with no delay, so the first onTick reports close to the full duration.
        handler.sendMessage(handler.obtainMessage(MSG));
        return this;
    }


    /**
     * 回调方法，根据设置的时间间隔去回调
     *
     * @param millisUntilFinished 毫秒数直到完成
     */
    public abstract void onTick(long millisUntilFinished);

    /**
     * 完成回调
     */
    public abstract void onFinish();

    /**
     * The only message code used, so removeMessages in cancel clears every pending step.
     */
    private static final int MSG = 1;


    // 处理消息的处理程序
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            synchronized (CountDownTimer.this) {
                // Checked under the lock because cancel may run between posting and handling.
                if (cancelled)
                    return;

                final long millisLeft = stopTimeInFuture - SystemClock.elapsedRealtime();

                if (millisLeft <= 0) {
                    onFinish();
                } else if (millisLeft < countDownInterval) {
                    // no tick, just delay until done
                    sendMessageDelayed(obtainMessage(MSG), millisLeft);
                } else {
                    long lastTickStart = SystemClock.elapsedRealtime();
                    onTick(millisLeft);

                    // 扣除onTick执行所用的时间，计算到下一次回调的延迟
                    long delay = lastTickStart + countDownInterval - SystemClock.elapsedRealtime();

                    // onTick耗时超过一个间隔时，跳到下一个间隔
                    while (delay < 0) delay += countDownInterval;

                    sendMessageDelayed(obtainMessage(MSG), delay);
                }
            }
        }
    };
}
