/*
 * Provides a TextView that draws a circular stroke arc which shrinks to nothing over three
 * seconds, measured from startTime. A main-looper Handler, once message 8001 is sent to it,
 * recomputes the arc from elapsed wall-clock time and invalidates every 10 ms. onDraw then draws
 * the arc inside a 6-pixel inset of the view bounds and draws the text on top of it.
 */
package com.zaltatro.fanxing.splash.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.shortvideo.common.util.AndroidUtils;

/**
 * 这个版本仅用于进度条 <br>
 */

public class ProgressTextView extends TextView {

    private int viewWidth;
    private int viewHeight;
    private float progress; //进度
    private int color = Color.WHITE;
    private int strokeWidth = 4;

    private long startTime;

    private float centerX;
    private RectF arcBounds;
    private float startAngle = -90f;
    private float sweepAngle;

    private boolean boundsValid;
    private boolean drawing;

    private TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    public ProgressTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context);
    }

    private void initPaint(Context context) {
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        // The paint already took the earlier value of 4 px at setStrokeWidth above, so this dp
        // value changes only the field.
        strokeWidth = AndroidUtils.dpToPx(context, 3f);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = getWidth();
        viewHeight = getHeight();
        // Integer division runs before the cast, so an odd width such as 101 gives 50.0.
        centerX = (float) (viewWidth / 2);
        if (viewWidth > 0 && viewHeight > 0) {
            // Insets the arc by 6 px on every side, so a 100x100 view draws within (6, 6, 94, 94)
            // and the stroke stays inside the view.
            arcBounds = new RectF(6f, 6f, viewWidth - 6f, viewHeight - 6f);
            boundsValid = true;
        } else {
            boundsValid = false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Until the view has a non-zero width and height, only the text is drawn.
        if (boundsValid) {
            // A re-entrant call returns from onDraw entirely, skipping the text as well as the
            // arc.
            if (drawing) {
                return;
            }
            drawing = true;
            drawProgressArc(canvas);
            drawing = false;
        }
        // The text is drawn after the arc, so it sits on top.
        super.onDraw(canvas);
    }

    private void drawProgressArc(Canvas canvas) {
        canvas.drawArc(arcBounds, startAngle, sweepAngle, false, paint);
    }

    /**
     * Bound to the main looper, so updateProgress and invalidate run on the UI thread.
     */
    private Handler handler = new android.os.Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 8001) {
                updateProgress();
                // The message reposts itself unconditionally, so updates keep running every 10 ms
                // even after progress reaches 1, until the message is removed.
                sendEmptyMessageDelayed(8001, 10);
            }
        }
    };

    private void updateProgress() {
        float progress;
        long now = System.currentTimeMillis();
        // Example: 1500 ms elapsed gives 0.5, so startAngle is 90 and sweepAngle is 180. The arc
        // then runs clockwise from the bottom to the top, and its end stays at the top while its
        // start advances.
        progress = (now - startTime) / 3000f;//3s
        this.progress = progress;
        // From 3 s on, the sweep is zero, so no arc is visible.
        if (progress >= 1) {
            startAngle = 270f;
            sweepAngle = 0f;
        } else {
            startAngle = -90 + progress * 360;
            sweepAngle = (1 - progress) * 360;
        }
        invalidate();
    }
}
