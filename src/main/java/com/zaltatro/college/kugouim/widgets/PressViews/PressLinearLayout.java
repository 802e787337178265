/*
 * Lets a LinearLayout act as one pressable unit whose opacity tracks its press, selection and
 * focus state. Levels are read from the IM_pressview attributes or set through setters. Each
 * drawable-state change applies one of them to the whole layout, so children fade with it. The
 * intercept flag chooses between LinearLayout's normal touch result and consuming only the down
 * event.
 */
package com.zaltatro.college.kugouim.widgets.PressViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.zaltatro.college.kugouim.ResourceIds;

@SuppressWarnings("unused")
public class PressLinearLayout extends LinearLayout {

    /**
     * When false, touches still update this view; only the down is returned consumed, so the
     * rest of the gesture arrives.
     */
    private
    boolean interceptTouchEvent = true;

    float normalAlpha = 1.0f;
    float selectedAlpha = 0.4f;
    float focusedAlpha = 0.4f;
    float pressedAlpha = 0.4f;

    /**
     * Code-only constructor: applyAttributes is not called, so the layout is not made clickable
     * here and keeps the default levels (1.0 at rest, 0.4 otherwise).
     */
    public PressLinearLayout(Context context) {
        super(context);
    }

    public PressLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs, 0);
    }

    public PressLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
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

    private void applyAttributes(AttributeSet attrs, int defStyle) {
        // Clickable makes the base onTouchEvent set the pressed state and handle clicks; a
        // non-clickable layout would return false for the down and receive no more of the gesture.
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
    public boolean onTouchEvent(MotionEvent event) {
        if (interceptTouchEvent) {
            return super.onTouchEvent(event);
        } else {
            // super still runs for press state and clicks; the down is consumed so the rest of
            // the gesture arrives.
            super.onTouchEvent(event);
            // With the flag off, a tap returns true, false, false for DOWN, MOVE, UP, even though
            // super has handled all three.
            return event.getActionMasked() == MotionEvent.ACTION_DOWN;
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // The first true check wins: pressed beats selected, selected beats focused. A selected
        // layout sits at 0.4 and stays there while pressed, since both levels default to 0.4.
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
