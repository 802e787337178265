/*
 * Draws the ImageView's content clipped to the largest circle centered in the view, then strokes a
 * ring over it when the border is on. CENTER_CROP makes the picture fill that circle. The canvas
 * is saved and restored around super.onDraw, so the clip does not carry past the picture.
 */
package com.zaltatro.fanxing.core.widget.circle.imageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its picture in a circle, with a thin white ring unless the border is
 * switched off.
 */
public class CircleImage extends ImageView {
    private final Path clipPath = new Path();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean enableBorder = true;

    public CircleImage(Context context) {
        this(context, null);
    }

    public CircleImage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.CENTER_CROP);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        // The ring is 2dp wide, which is 4px at a density of 2.
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setEnableBorder(boolean enableBorder) {
        this.enableBorder = enableBorder;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        clipPath.reset();
        clipPath.addCircle(cx, cy, radius, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
        if (enableBorder) {
            // A stroke is centered on its path, so pulling the radius in by half the width keeps
            // the ring inside the view. With radius 50 and width 4 the ring is drawn at 48 and
            // covers 46 to 50.
            canvas.drawCircle(cx, cy, radius - borderPaint.getStrokeWidth() / 2, borderPaint);
        }
    }
}
