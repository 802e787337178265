/*
 * Draws a countdown as a white ring that shrinks over a translucent dark disc. startCountdown
 * records the start time and posts updateRunnable on the Handler. About every 16 ms that runnable
 * rebuilds both paths from the elapsed time and the current bounds, then calls invalidateSelf so
 * that draw renders them. The single Paint is shared, so draw resets its style and color before
 * each path. The no-argument Handler binds to the Looper of the thread that builds the drawable,
 * so every update runs on that thread.
 */
package com.zaltatro.fanxing.splash.entity;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.shortvideo.common.util.AndroidUtils;

/**
 * 圆形倒计时Drawable
 */

public class CircleCountdownDrawable extends Drawable {

    private Paint paint;    // 画笔
    private float strokeWidth;  // 空心宽度
    private Path bgPath;    // 灰色背景
    private RectF bgRect = new RectF();
    private RectF strokeRect = new RectF();
    private Path progressPath;  // 白色进度路径
    private int bgColor;    // 背景颜色
    private Handler handler;
    private long startTimeMillis; // 开始倒计时的时间值
    private int durationSec;        // 倒计时总时长，单位：秒

    public CircleCountdownDrawable() {
        strokeWidth = AndroidUtils.dpToPx(FxApplication.appContext, 2f);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(strokeWidth);

        bgPath = new Path();
        progressPath = new Path();

        handler = new Handler();
        bgColor = 0x4C000000;
    }

    /**
     * A durationSec of zero makes the progress non-finite. The first update then fails the
     * currentLeft check and posts nothing further.
     */
    public void startCountdown(int durationSec) {
        this.durationSec = durationSec;
        startTimeMillis = System.currentTimeMillis();
        handler.post(updateRunnable);
    }

    @Override
    public void draw(Canvas canvas) {

        // Both paths stay empty until the first update has run, so draw shows nothing before
        // startCountdown.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(bgColor);
        canvas.drawPath(bgPath, paint);

        // 进度值
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        canvas.drawPath(progressPath, paint);
    }

    private Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            float total = durationSec;
            float passedTime = (System.currentTimeMillis() - startTimeMillis) / 1000f;
            // Worked example: with durationSec 5 and 2 s elapsed, progress is 0.4 and currentLeft
            // is 0.6.
            float currentProgress = passedTime / total;
            float currentLeft = 1 - currentProgress;

            bgPath.reset();
            progressPath.reset();

            // 背景圆圈
            float padding = strokeWidth / 2f;
            // The disc is inset by half the stroke width, but the ring below is inset by twice the
            // stroke width, which leaves a band of dark disc outside the ring.
            bgRect.set(getBounds().left + padding, getBounds().top + padding,
                    getBounds().right - padding, getBounds().bottom - padding);
            bgPath.addArc(bgRect, 0, 360);

            // 进度
            float progressPadding = strokeWidth * 2;
            strokeRect.set(getBounds().left + progressPadding, getBounds().top + progressPadding,
                    getBounds().right - progressPadding, getBounds().bottom - progressPadding);
            // Continuing the example, the arc starts at -90 + 144 = 54 degrees and sweeps 216
            // degrees. Its end therefore stays fixed at 270 degrees, the top, while the start
            // moves clockwise toward it.
            progressPath.addArc(strokeRect, -90 + currentProgress * 360,
                    Math.max(0, currentLeft * 360));

            // 显示到界面
            invalidateSelf();

            // A remainder of exactly zero still reposts once. The next pass has a negative
            // remainder, so Math.max clamps its sweep to 0, that empty arc is drawn, and no
            // further update is posted.
            if (currentLeft >= 0)
                handler.postDelayed(updateRunnable, 16);
            else
                handler.removeCallbacks(updateRunnable);
        }
    };

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return 0;
    }
}
