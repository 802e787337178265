/*
 * Switches the view's alpha between two values on each drawable state change: pressedAlpha while
 * pressed, focused or selected, and normalAlpha otherwise.
 */
package com.zaltatro.collegeshortvideo.module.moment.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 支持透明度
 */

public class KGTransImageView extends ImageView{
    private float normalAlpha = 1.f;
    /**
     * Default dimming, used until setPressedAlpha is called.
     */
    private float pressedAlpha = 0.6f;


    public KGTransImageView(Context context) {
        super(context);
    }

    public KGTransImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KGTransImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Only stores the value; it shows on the next drawable state change, not at once.
     */
    public void setNormalAlpha(float alpha) {
        this.normalAlpha = alpha;
    }

    public void setPressedAlpha(float alpha) {
        this.pressedAlpha = alpha;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        setAlpha(isPressed() || isFocused() || isSelected()? pressedAlpha : normalAlpha);
    }
}
