package com.zaltatro.shortvideoapp.module.flexowebview.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The thin page loading bar of the web screens (a horizontal progress bar, 0 to 100). While its
 * timer runs, the secondary progress creeps ahead of the progress, so a slow page still shows
 * that it is loading.
 */
public class SkinCommonProgressBar extends ProgressBar {

    private static final long TICK = 300;
    private static final int LEAD = 10;
    private static final int LIMIT = 95;

    private boolean timerRunning;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!timerRunning) {
                return;
            }
            int ahead = Math.min(LIMIT, Math.max(getSecondaryProgress(), getProgress()) + 1);
            if (ahead <= getProgress() + LEAD) {
                setSecondaryProgress(ahead);
            }
            postDelayed(this, TICK);
        }
    };

    public SkinCommonProgressBar(Context context) {
        this(context, null);
    }

    public SkinCommonProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    public SkinCommonProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setMax(100);
    }

    public void startTimer() {
        if (!timerRunning) {
            timerRunning = true;
            postDelayed(tick, TICK);
        }
    }

    public void stopTimer() {
        timerRunning = false;
        removeCallbacks(tick);
    }

    @Override
    protected void onDetachedFromWindow() {
        stopTimer();
        super.onDetachedFromWindow();
    }
}
