/*
 * Makes a TextView fade while pressed, selected or focused, so plain text can serve as a tappable
 * control. Opacity levels come from IM_pressview attributes or setters and are applied by
 * drawableStateChanged. onTouchEvent returns TextView's own result, or, with the intercept flag
 * off, reports only the down as consumed.
 */
package com.zaltatro.college.kugouim.widgets.PressViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.zaltatro.college.kugouim.ResourceIds;

@SuppressWarnings("unused")
public class PressTextView extends TextView {

    // Defaults
    private boolean interceptTouchEvent = true;
    /**
     * Each level is a whole-view alpha: 0.4 makes pressed text 40% opaque, and 1.0 restores it at
     * rest.
     */
    float normalAlpha = 1.0f;
    float selectedAlpha = 0.4f;
    float focusedAlpha = 0.4f;
    float pressedAlpha = 0.4f;

    /**
     * Skips applyAttributes, so a text view built in code is not made clickable here and keeps the
     * default levels.
     */
    public PressTextView(Context context) {
        super(context);
    }

    public PressTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs, 0);
    }

    public PressTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(attrs, defStyleAttr);
    }

    public float getNormalAlpha() {
        return normalAlpha;
    }

    public void setNormalAlpha(float normalAlpha) {
        this.normalAlpha = normalAlpha;
    }

    public float getSelectedAlpha() {
        return selectedAlpha;
    }

    public void setSelectedAlpha(float selectedAlpha) {
        this.selectedAlpha = selectedAlpha;
    }

    public float getFocusedAlpha() {
        return focusedAlpha;
    }

    public void setFocusedAlpha(float focusedAlpha) {
        this.focusedAlpha = focusedAlpha;
    }

    public float getPressedAlpha() {
        return pressedAlpha;
    }

    public void setPressedAlpha(float pressedAlpha) {
        this.pressedAlpha = pressedAlpha;
    }

    public void setInterceptTouchEvent(boolean interceptTouchEvent) {
        this.interceptTouchEvent = interceptTouchEvent;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When the flag is false, the event is processed here; only the down is reported
        // consumed, so the rest of the gesture arrives.
        if (interceptTouchEvent) {
            return super.onTouchEvent(event);
        } else {
            super.onTouchEvent(event);
            return event.getActionMasked() == MotionEvent.ACTION_DOWN;
        }
    }

    private void applyAttributes(AttributeSet attrs, int defStyle) {
        // Runs even when attrs is null, so views built through the attribute constructors become
        // clickable. The getFloat defaults are the current field values, which keeps unset levels
        // unchanged.
        setClickable(true);
        if (attrs != null) {
            TypedArray styleArrtibutes = getContext().obtainStyledAttributes(attrs, ResourceIds.Styleable.IM_pressview, defStyle, 0);
            normalAlpha = styleArrtibutes.getFloat(ResourceIds.Styleable.IM_pressview_normalAlpha, normalAlpha);
            selectedAlpha = styleArrtibutes.getFloat(ResourceIds.Styleable.IM_pressview_selectedAlpha, selectedAlpha);
            focusedAlpha = styleArrtibutes.getFloat(ResourceIds.Styleable.IM_pressview_focusedAlpha, focusedAlpha);
            pressedAlpha = styleArrtibutes.getFloat(ResourceIds.Styleable.IM_pressview_pressedAlpha, pressedAlpha);

            styleArrtibutes.recycle();
        }

    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // A focused but unpressed, unselected view gets focusedAlpha 0.4; once it loses focus it
        // returns to normalAlpha 1.0.
        if (isPressed()) {
            setAlpha(pressedAlpha);
        } else if (isSelected()) {
            setAlpha(selectedAlpha);
        } else if (isFocused()) {
            setAlpha(focusedAlpha);
        } else {
            setAlpha(normalAlpha);
        }
    }
}
