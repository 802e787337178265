/*
 * Gives a TextView a solid pill-shaped background. setCorBackgroundColor sets colour and radius on
 * one shared GradientDrawable and installs it, and onSizeChanged keeps the radius at half the
 * height afterwards.
 */
package com.zaltatro.fanxing.common.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView on a rounded background of one colour (corners of half the height, so a pill).
 */
public class FxCornerTextView extends TextView {

    /**
     * Kept and changed in place so later size changes reach the installed background.
     */
    private final GradientDrawable cornerBackground = new GradientDrawable();
    private boolean cornerBackgroundSet;

    public FxCornerTextView(Context context) {
        super(context);
    }

    public FxCornerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FxCornerTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Replaces the background by a rounded one in this colour.
     */
    public void setCorBackgroundColor(int color) {
        cornerBackground.setColor(color);
        // Before the first layout the height is 0, so a 4dp radius is used until onSizeChanged
        // sets the real one; at 40 px high the radius becomes 20 px.
        cornerBackground.setCornerRadius(getHeight() > 0 ? getHeight() / 2f
                : TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics()));
        cornerBackgroundSet = true;
        setBackground(cornerBackground);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Before setCorBackgroundColor the drawable is not shown, so its radius is not kept up to
        // date.
        if (cornerBackgroundSet) {
            cornerBackground.setCornerRadius(h / 2f);
        }
    }
}
