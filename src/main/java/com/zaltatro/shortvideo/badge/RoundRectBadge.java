/*
 * Draws a filled rounded rectangle with its own colour and radius, then BaseBadge's rectangle and
 * text on top. A stroked base outline can therefore sit over a solid fill.
 */
package com.zaltatro.shortvideo.badge;

import android.graphics.Canvas;
import android.graphics.Paint;

public class RoundRectBadge extends BaseBadge {
    private int cornerRadius;
    private int fillColor;

    public void setFillColor(int color) {
        this.fillColor = color;
    }

    public void setCornerRadius(int radius) {
        this.cornerRadius = radius;
    }

    @Override
    public void draw(Canvas canvas) {
        getPaint().setStyle(Paint.Style.FILL);
        getPaint().setColor(fillColor);
        canvas.drawRoundRect(getRect(), cornerRadius, cornerRadius, getPaint());
        // super sets its own style and colour on the shared Paint, so the fill settings above do
        // not leak into the outline or the text.
        super.draw(canvas);
    }
}
