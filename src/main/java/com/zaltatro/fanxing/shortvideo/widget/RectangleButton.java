/*
 * A TextView whose background is a GradientDrawable rectangle with a corner radius of half its
 * measured height, either outlined or filled in the configured colour. onMeasure rebuilds the
 * shape only when that radius changes. The whole view dims to 30% opacity while it is pressed,
 * focused or selected.
 */
package com.zaltatro.fanxing.shortvideo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.ShortVideoStyles;

/**
 * 圆角矩形按钮
 */
public class RectangleButton extends TextView {

    GradientDrawable backgroundShape;
    float lastRadius;
    boolean hasStroke = false;
    int strokeWidth = 2;
    int color;

    /**
     * Without attributes there is no stroke and color stays 0.
     */
    public RectangleButton(Context context) {
        super(context);
        backgroundShape = new GradientDrawable();
        lastRadius = 0;
    }

    public RectangleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        backgroundShape = new GradientDrawable();
        lastRadius = 0;
        readAttributes(context, attrs);
    }

    public RectangleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        backgroundShape = new GradientDrawable();
        lastRadius = 0;
        readAttributes(context, attrs);
    }

    /**
     * 获取自定义属性
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        try {
            // Index 0 is the stroke flag, index 1 the stroke width in pixels (default 2) and index
            // 2 the colour, read as a plain int with a colour resource as the default.
            TypedArray ta = context.obtainStyledAttributes(attrs, ShortVideoStyles.StyleableAttrs.CustomButton);
            hasStroke = ta.getBoolean(0, false);
            strokeWidth = ta.getInt(1, 2);
            color = ta.getInt(2, getResources().getColor(R.color.rk));
            ta.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        // Opacity rather than the background signals state, so the same shape serves every state.
        setAlpha(isPressed() || isFocused() || isSelected() ? 0.3f : 1.0f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setBG(getMeasuredHeight() / 2f);
    }

    private void setBG(float radius) {
        // Skipping zero and unchanged radii avoids resetting the background on every measure; e.g.
        // a button 40 px tall gets radius 20 once.
        if (radius > 0 && radius != lastRadius) {
            lastRadius = radius;
            backgroundShape.setCornerRadius(radius);
            backgroundShape.setShape(GradientDrawable.RECTANGLE);
            if (hasStroke) {
                // With a stroke only the outline is set; no fill colour is applied in that case.
                backgroundShape.setStroke(strokeWidth, color);
            } else {
                backgroundShape.setColor(color);
            }
            setBackgroundDrawable(backgroundShape);
        }
    }
}
