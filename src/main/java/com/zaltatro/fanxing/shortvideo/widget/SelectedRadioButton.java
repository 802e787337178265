package com.zaltatro.fanxing.shortvideo.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * RadioButton whose icon could change its color based on its checked status.
 */

public class SelectedRadioButton extends RadioButton {

    public SelectedRadioButton(Context context) {
        super(context);
    }

    public SelectedRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectedRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Runs on every drawable state change, including checked toggles, so the tint tracks the
        // checked state.
        updateDrawableTint(isChecked());
    }

    /**
     * Update drawable tint specified by the state.
     *
     * @param checked The checked state of the view.
     */
    private void updateDrawableTint(boolean checked) {
        Drawable[] mDrawables = getCompoundDrawables();
        if (mDrawables != null) {
            for (Drawable drawable : mDrawables) {
                if (drawable != null) {
                    // Mutating first keeps the colour filter from reaching other views that share
                    // this drawable's constant state.
                    drawable.mutate();
                    // SRC_IN keeps each icon's shape and alpha and replaces its colour: white when
                    // unchecked, the accent colour when checked.
                    drawable.setColorFilter(!checked ? Color.WHITE : Color.parseColor("#00D2E6"), PorterDuff.Mode.SRC_IN);
                }
            }
        }
    }
}
