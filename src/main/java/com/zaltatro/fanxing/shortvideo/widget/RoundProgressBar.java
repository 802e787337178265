/*
 * Draws a circular progress arc that starts at 12 o'clock and sweeps clockwise in proportion to
 * progress out of 100. Filled dots are drawn at the start and end so the stroke looks rounded.
 * Paints are built once during construction. setProgress, setRadius and setColor change shared
 * fields, and onDraw reads them on each frame. Nothing at all is drawn while progress is 0.
 */
package com.zaltatro.fanxing.shortvideo.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.shortvideo.common.util.AndroidUtils;

/**
 * Circular progress bar with rounded ends.
 */

public class RoundProgressBar extends View {

    private Paint arcPaint;
    private Paint dotPaint;
    private RectF arcRect;
    private int strokeWidth;
    private int progress;
    /**
     * This is the progress value that makes a full circle. Because the field is static, every
     * instance shares it.
     */
    private static float maxProgress = 100f;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
        setColor(getContext().getResources().getColor(R.color.rk));
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaints();
    }

    /**
     * Only stores the value and asks for a redraw. onDraw maps 100 to a full turn.
     */
    public final void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Initialize paints for drawing the progress bar.
     */
    private void initPaints() {
        // The stroke width in pixels also sets how far the arc is inset and how large the end dots
        // are.
        strokeWidth = AndroidUtils.dpToPx(getContext(), 5.0F);
        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setColor(getContext().getResources().getColor(R.color.rk));

        arcRect = new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight());
        //dot paint
        dotPaint = new Paint();
        dotPaint.setAntiAlias(true);
        dotPaint.setColor(getContext().getResources().getColor(R.color.rk));
    }

    /**
     * Replaces strokeWidth with a raw pixel value. onDraw derives the arc inset and the end-dot
     * size from it.
     */
    public void setRadius(int radius) {
        strokeWidth = radius;
        arcPaint.setStrokeWidth(strokeWidth);
        invalidate();
    }

    public void setColor(int color) {
        arcPaint.setColor(color);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With zero progress the arc and both dots are skipped, so no start dot is left alone on
        // screen.
        if (progress == 0) {
            return;
        }
        // The oval is inset by half the stroke on every side. A stroke is centred on its path, so
        // this keeps the whole stroke inside the view.
        arcRect.set(strokeWidth / 2, strokeWidth / 2, getMeasuredWidth() - strokeWidth / 2, getMeasuredHeight() - strokeWidth / 2);
        // The sweep starts at -90 degrees. For example, progress 25 gives 25*360/100 = 90 degrees,
        // so the arc ends at 3 o'clock.
        canvas.drawArc(arcRect, -90.0f, (progress * 360) / maxProgress, false, arcPaint);
        //get angle of ending point
        final double angle = Math.toRadians((progress * 360 / 100) - 90);
        //ending point relative to the center
        final double X = (getMeasuredWidth() - strokeWidth) / 2 * Math.cos(angle);
        // X and Y use the radii of the arc's centre line, (size - stroke) / 2, so the end dot
        // lands on the arc. For progress 25 the angle is 0, which gives X equal to that radius and
        // Y = 0.
        final double Y = (getMeasuredHeight() - strokeWidth) / 2 * Math.sin(angle);
        //draw round corner for the starting point
        canvas.drawCircle(getMeasuredWidth() / 2, strokeWidth / 2, strokeWidth / 2, dotPaint);
        //draw round corner for the ending point
        canvas.drawCircle((float) X + getMeasuredWidth() / 2, (float) Y + getMeasuredHeight() / 2, strokeWidth / 2, dotPaint);
    }
}
