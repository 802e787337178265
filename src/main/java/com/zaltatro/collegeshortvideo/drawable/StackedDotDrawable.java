/*
 * Draws the stacked avatars, then a small dot of radius 3 dp near the top-right corner of the row.
 * The dot is inset by the stroke size, and its color is set again on each draw.
 */
package com.zaltatro.collegeshortvideo.drawable;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.shortvideo.common.util.AndroidUtils;

public class StackedDotDrawable extends StackedAvatarDrawable
{
    private Paint dotPaint = null;
    private float dotRadius = 0;
    private int dotMargin = 0;
    
    public StackedDotDrawable(int childCount, int childSize, int childStrokeSize, int childStrokeColor, int padding,
            int defaultResId)
    {
        super(childCount, childSize, childStrokeSize, childStrokeColor, padding, defaultResId);
        
        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotRadius = AndroidUtils.dpToPx(FxApplication.appContext, 3.0F);
        dotMargin = childStrokeSize;
    }

    
    @Override
    public void draw(Canvas canvas)
    {
        super.draw(canvas);
        
        drawDot(canvas);
    }

    private void drawDot(Canvas canvas)
    {
        dotPaint.setColor(0xFFFE5A5A);
        // The center is inset from the right edge and the top by the radius plus the margin. With
        // width 88, a 6 px radius and a 2 px margin, it lands at (80, 8).
        canvas.drawCircle(this.getIntrinsicWidth() - dotRadius - dotMargin, dotRadius + dotMargin, dotRadius, dotPaint);
    }
}
