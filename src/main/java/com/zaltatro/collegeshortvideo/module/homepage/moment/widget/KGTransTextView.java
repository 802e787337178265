/*
 * Text view that changes its own alpha when its drawable state changes. Each state change sets the
 * whole view to normalAlpha or pressedAlpha. XML attributes can set the pressed alpha and turn the
 * effect on or off. They can also tint the compound drawables with the text colour once at
 * construction.
 */
package com.zaltatro.collegeshortvideo.module.homepage.moment.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.zaltatro.collegeshortvideo.ShortVideoStyles;
import com.zaltatro.fanxing.common.widget.FxCornerTextView;

public class KGTransTextView extends FxCornerTextView {

    private float normalAlpha = 1.0f;
    private float pressedAlpha = 0.6f;
    private boolean transEnabled = true;

    /**
     * A new alpha from either setter shows only after the next drawableStateChanged call.
     */
    public void setNormalAlpha(float alpha) {
        this.normalAlpha = alpha;
    }

    public void setPressedAlpha(float alpha) {
        this.pressedAlpha = alpha;
    }

    public KGTransTextView(Context context) {
        this(context, null);
    }

    public KGTransTextView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public KGTransTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
    }


    private void readAttributes(AttributeSet attrs) {
        if (null == attrs) {
            return;
        }
        // Reads indices 0–2 of the styleable array as pressed alpha, transEnabled and drawable
        // tinting. normalAlpha has no attribute and keeps 1.0 unless its setter is called.
        TypedArray ta = getResources().obtainAttributes(attrs, ShortVideoStyles.StyleableAttrs.KGTransTextView);

        if (null == ta) {
            return;
        }
        //pressed transparency
        pressedAlpha = ta.getFloat(0, 0.6f);

        transEnabled = ta.getBoolean(1, true);

        boolean enableDrawableSkin = ta.getBoolean(2, false);

        // Tints only the compound drawables present at this point, with the text colour current
        // now. Later drawable or text colour changes are not retinted.
        if (enableDrawableSkin) {
            Drawable[] drawables = getCompoundDrawables();
            for (int i = 0; i < drawables.length; ++i) {
                Drawable d = drawables[i];
                if (d != null) {
                    d.setColorFilter(getCurrentTextColor(), PorterDuff.Mode.SRC_IN);
                }
            }
        }

        ta.recycle();
    }

    /**
     * 是否启用透度变化
     * @param enableTrans
     */
    public void setEnableTrans(boolean enableTrans) {
        transEnabled = enableTrans;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        if (!transEnabled) {
            return;
        }
        float alpha;
        // Only an enabled view that is not pressed, focused or selected gets normalAlpha. A
        // disabled view falls into the else branch and also shows pressedAlpha.
        if (!isPressed() && !isFocused() && !isSelected() && isEnabled()) {
            alpha = normalAlpha;
        } else {
            alpha = pressedAlpha;
        }
        this.setAlpha(alpha);
    }
}
