/*
 * Frame layout used as a button: every constructor sets the same background drawable, and its
 * alpha drops to pressedAlpha while pressed or disabled and returns to full opacity otherwise.
 */
package com.zaltatro.collegeshortvideo.module.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.zaltatro.collegeshortvideo.R;

public class SVRadiusHalfButton extends FrameLayout {
    private float pressedAlpha = 0.4f;

    public SVRadiusHalfButton(Context context) {
        super(context);
        initBackground();
    }

    public SVRadiusHalfButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBackground();
    }

    public SVRadiusHalfButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initBackground();
    }

    private void initBackground(){
        setBackgroundResource(R.drawable.cb);
    }

    /**
     * Only stored; the view's current alpha changes at the next setPressed or setEnabled call.
     */
    public void setPressedAlpha(float alpha){
        pressedAlpha = alpha;
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // pressedAlpha is also the disabled alpha, kept on release while disabled. The default 0.4
        // gives 40% opacity.
        setAlpha(pressed || !isEnabled() ? pressedAlpha : 1);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Enabling sets alpha to 1 even during a press; a later setPressed call corrects it.
        setAlpha(enabled ? 1 : pressedAlpha);
    }
}
