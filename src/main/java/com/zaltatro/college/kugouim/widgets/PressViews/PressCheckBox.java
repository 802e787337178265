/*
 * Makes a CheckBox fade to a state-dependent opacity, using four alpha levels read from the
 * IM_pressview attributes or set in code. The constructors load those levels and mark the view
 * clickable. Each drawable-state change then picks one level and applies it with setAlpha.
 * onTouchEvent either defers fully to CheckBox or, with the intercept flag off, still runs it but
 * reports only the down as consumed.
 */
package com.zaltatro.college.kugouim.widgets.PressViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.CheckBox;

import com.zaltatro.college.kugouim.ResourceIds;

@SuppressWarnings("unused")
public class PressCheckBox extends CheckBox {

    /**
     * When false, touches are still handled here; only the down is reported as consumed, so
     * the rest of the gesture arrives.
     */
    private
    boolean interceptTouchEvent = true;

    /**
     * Package-private levels shared by attribute loading, the setters and drawableStateChanged;
     * the other three default to 0.7 here, milder than the 0.4 used by the other press views.
     */
    float normalAlpha = 1.0f;
    float selectedAlpha = 0.7f;
    float focusedAlpha = 0.7f;
    float pressedAlpha = 0.7f;

    public PressCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs, 0);
    }

    public PressCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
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

    private void applyAttributes(AttributeSet attrs, int defStyle) {
        setClickable(true);
        if (attrs != null) {
            // With defStyleRes 0, values come from the XML attributes, the passed theme style
            // attribute or the theme. Each getFloat falls back to the field's current value, so a
            // missing pressedAlpha stays 0.7.
            TypedArray styleArrtibutes = getContext().obtainStyledAttributes(attrs, ResourceIds.Styleable.IM_pressview, defStyle, 0);
            normalAlpha = styleArrtibutes.getFloat(ResourceIds.Styleable.IM_pressview_normalAlpha, normalAlpha);
            selectedAlpha = styleArrtibutes.getFloat(ResourceIds.Styleable.IM_pressview_selectedAlpha, selectedAlpha);
            focusedAlpha = styleArrtibutes.getFloat(ResourceIds.Styleable.IM_pressview_focusedAlpha, focusedAlpha);
            pressedAlpha = styleArrtibutes.getFloat(ResourceIds.Styleable.IM_pressview_pressedAlpha, pressedAlpha);

            styleArrtibutes.recycle();
        }

    }

    public void setInterceptTouchEvent(boolean interceptTouchEvent) {
        this.interceptTouchEvent = interceptTouchEvent;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (interceptTouchEvent) {
            return super.onTouchEvent(event);
        } else {
            super.onTouchEvent(event);
            // getActionMasked drops the pointer index, so only the first finger's down returns
            // true; a second finger's ACTION_POINTER_DOWN, moves and the up return false.
            return event.getActionMasked() == MotionEvent.ACTION_DOWN;
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Order sets priority: a checkbox that is pressed and selected at once shows pressedAlpha,
        // and focus only matters when neither applies.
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
