/*
 * Paints a rounded rectangle with one line of horizontally centred text on top, as a Drawable.
 * setTextSize reads the font metrics and computes a baseline that centres the line vertically.
 * setBounds insets the rectangle by half the stroke width and recomputes that baseline for the new
 * height. draw paints the rectangle in the chosen style and colour, then switches the one shared
 * Paint back to fill for the text. Subclasses assign the intrinsic size and call setBounds
 * themselves.
 */
package com.zaltatro.shortvideo.badge;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public abstract class BaseBadge extends Drawable {
    /**
     * Both stay at -1 until a subclass assigns them; for a Drawable, -1 means it has no intrinsic
     * size.
     */
    protected int intrinsicWidth = -1;
    protected int intrinsicHeight = -1;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF rect = new RectF();
    private int textColor;
    private Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
    private float lineHeight;
    private float textBaseline;
    private String text;
    private int rectColor;
    private int rectRadius;
    private Paint.Style rectStyle = Paint.Style.FILL;

    public BaseBadge() {
        // With centre alignment, the x given to drawText is the middle of the text, so draw can
        // pass rect.centerX().
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTextSize(int pxSize) {
        paint.setTextSize(pxSize);
        paint.getFontMetrics(fontMetrics);
        // Full line box: the distance from top to bottom, plus the extra leading between lines.
        lineHeight = fontMetrics.bottom - fontMetrics.top + fontMetrics.leading;
        // Centres the line box in the bounds. For example, height 40, lineHeight 12 and bottom 3
        // give (40 + 12) / 2 - 3 = 23. If no bounds are set yet, the height is 0 and the baseline
        // is negative until setBounds recomputes it.
        textBaseline = (getBounds().height() + lineHeight) / 2 - fontMetrics.bottom;
    }

    public void setTextColor(int color) {
        this.textColor = color;

    }

    public void setRectColor(int rectColor) {
        this.rectColor = rectColor;
    }

    public void setRectRadius(int radius) {
        rectRadius = radius;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public Paint getPaint() {
        return paint;
    }

    public void setRectStyle(Paint.Style mRectStyle) {
        this.rectStyle = mRectStyle;
    }

    public void setStrokeWidth(int width) {
        paint.setStrokeWidth(width);
    }

    @Override
    public void draw(Canvas canvas) {
        paint.setStyle(rectStyle);
        paint.setColor(rectColor);
        canvas.drawRoundRect(rect, rectRadius, rectRadius, paint);
        // Resets the style so the text is filled even when the rectangle is drawn as a STROKE
        // outline.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(textColor);
        canvas.drawText(text, rect.centerX(), textBaseline, paint);
    }

    public RectF getRect() {
        return rect;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        // 0 is the value of PixelFormat.UNKNOWN.
        return 0;
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        // Half the stroke width. The rectangle is inset only left and right, so a stroked outline
        // stays inside the horizontal bounds. A stroke of 1 moves each side in by 0.5.
        float radio = paint.getStrokeWidth() / 2;
        rect.set(left + radio, top, right - radio, bottom);
        // The height may have changed, so the baseline is recomputed with the current line height.
        textBaseline = (getBounds().height() + lineHeight) / 2 - fontMetrics.bottom;
    }

    @Override
    public int getIntrinsicWidth() {
        return intrinsicWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return intrinsicHeight;
    }

}
