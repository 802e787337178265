/*
 * Draws a translucent black overlay across a rounded image while the view is pressed, focused or
 * selected. drawableStateChanged records that state in a flag and asks for a redraw, then onDraw
 * paints the overlay over what the superclass drew.
 */
package com.zaltatro.collegeshortvideo.module.moment.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.zaltatro.fanxing.common.widget.roundedimageview.RoundedImageView;

/**
 * 黑色遮罩的图
 */

public class BlackMaskView extends RoundedImageView {

    private Paint maskPaint;
    private boolean masked;
    /**
     * Reused on every draw, so onDraw allocates no rectangle.
     */
    private RectF maskRect = new RectF();

    public BlackMaskView(Context context) {
        super(context);
        initPaint();
    }

    public BlackMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public BlackMaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        maskPaint = new Paint();
        maskPaint.setAntiAlias(true);
        maskPaint.setStyle(Paint.Style.FILL);
        // ARGB colour with a low alpha over black, so the image still shows through the mask.
        maskPaint.setColor(0x34000000);

    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        masked = isPressed() || isFocused() || isSelected();
        // Schedules onDraw so that a change of the flag becomes visible.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The mask is drawn after super, so it lies over the image rather than under it.
        super.onDraw(canvas);
        if(masked) {
            maskRect.set(0, 0, getWidth(), getHeight());
            canvas.drawRect(maskRect, maskPaint);
        }
    }
}
