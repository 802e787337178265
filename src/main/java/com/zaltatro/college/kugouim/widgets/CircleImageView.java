/*
 * Clips the ImageView's normal drawing to a circle centred in the padded content area. The
 * constructors only pass through to ImageView, and one reused path is rebuilt on every draw.
 */
package com.zaltatro.college.kugouim.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its image cut to the largest circle that fits its centre.
 */
public class CircleImageView extends ImageView {

    /**
     * Reused across draws so that onDraw allocates nothing; it is reset before each use.
     */
    private final Path clipPath = new Path();

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // With no room left inside the padding the circle would have no positive radius, so the
        // image is drawn unclipped.
        if (width <= 0 || height <= 0) {
            super.onDraw(canvas);
            return;
        }
        clipPath.reset();
        // Example: a 100x60 view with 10 px padding on each side gives an 80x40 area, a centre at
        // (50, 30) and a radius of 20.
        clipPath.addCircle(getPaddingLeft() + width / 2f, getPaddingTop() + height / 2f,
                Math.min(width, height) / 2f, Path.Direction.CW);
        // Save and restore bracket the clip so it does not reach later drawing on the same canvas.
        int saved = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(saved);
    }
}
