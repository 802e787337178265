/*
 * Draws a centered horizontal row of count dots, filling the one at index current and outlining
 * the rest. The update call and the two color setters change this state and call invalidate, so
 * the next onDraw picks it up. Sizes are fixed at construction in density-scaled pixels.
 */
package com.zaltatro.fanxing.core.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one a page; the current page's dot is filled, the others are rings.
 */
public class CircleIndicator extends View {
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float gap;
    private int count;
    private int current;

    public CircleIndicator(Context context) {
        this(context, null);
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // Dots have a radius of 3dp and an 8dp gap between them, which is 6px and 16px at a
        // density of 2.
        radius = 3 * density;
        gap = 8 * density;
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(density);
        strokePaint.setColor(Color.GRAY);
    }

    public void setFillColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    public void setStrokeColor(int color) {
        strokePaint.setColor(color);
        invalidate();
    }

    /**
     * count pages, current the one shown.
     */
    public void update(int count, int current) {
        this.count = count;
        this.current = current;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A count of zero or less draws nothing.
        if (count <= 0) {
            return;
        }
        // The row is count diameters plus count-1 gaps. For example, 3 dots with radius 6 and gap
        // 16 give 36+32=68px, and x starts one radius in from the left edge of that centered row,
        // at the first dot's center.
        float width = count * 2 * radius + (count - 1) * gap;
        float x = (getWidth() - width) / 2f + radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            // A current outside 0..count-1 leaves every dot as a ring.
            canvas.drawCircle(x, y, radius, i == current ? fillPaint : strokePaint);
            x += 2 * radius + gap;
        }
    }
}
