/*
 * Makes an ImageView dim while pressed, selected or focused. Opacity levels come from the
 * IM_pressview attributes at construction or from the setters, and drawableStateChanged applies
 * the one matching the current state. onTouchEvent can defer fully to ImageView or, with the
 * intercept flag off, report only the down as consumed.
 */
package com.zaltatro.college.kugouim.widgets.PressViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.zaltatro.college.kugouim.ResourceIds;

@SuppressWarnings("unused")
public class PressImageView extends ImageView {

    /**
     * When false, only the down event is consumed; later events are processed but reported as
     * not consumed.
     */
    private boolean interceptTouchEvent = true;

    /**
     * Values go to View.setAlpha unchecked, so they need to lie in 0 to 1; 0.4 gives the pressed
     * image 40% opacity.
     */
    float normalAlpha = 1.0f;
    float selectedAlpha = 0.4f;
    float focusedAlpha = 0.4f;
    float pressedAlpha = 0.4f;

    public PressImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs, 0);
    }

    public PressImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(attrs, defStyleAttr);
    }

    public float getNormalAlpha() {
        return normalAlpha;
    }

    /**
     * Only stores the value; the view's alpha changes at the next drawable-state change, not
     * immediately.
     */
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
        if (interceptTouchEvent) {
            return super.onTouchEvent(event);
        } else {
            // super runs first so pressed state and clicks still work. The down is consumed so the
            // rest of the gesture arrives; later events are returned unconsumed.
            super.onTouchEvent(event);
            return event.getActionMasked() == MotionEvent.ACTION_DOWN;
        }
    }

    private void applyAttributes(AttributeSet attrs, int defStyle) {
        // A plain View is not clickable by default; without this the base onTouchEvent would not
        // consume the down or set the pressed state that drawableStateChanged reads.
        setClickable(true);
        if (attrs != null) {
            // 获取主题自定义属性
            TypedArray styleArrtibutes = getContext().obtainStyledAttributes(attrs, ResourceIds.Styleable.IM_pressview, defStyle, 0);
            normalAlpha = styleArrtibutes.getFloat(ResourceIds.Styleable.IM_pressview_normalAlpha, normalAlpha);
            selectedAlpha = styleArrtibutes.getFloat(ResourceIds.Styleable.IM_pressview_selectedAlpha, selectedAlpha);
            focusedAlpha = styleArrtibutes.getFloat(ResourceIds.Styleable.IM_pressview_focusedAlpha, focusedAlpha);
            pressedAlpha = styleArrtibutes.getFloat(ResourceIds.Styleable.IM_pressview_pressedAlpha, pressedAlpha);

            // Returned to the shared pool once all four levels are read; the array must not be
            // touched after this.
            styleArrtibutes.recycle();
        }

    }

    @Override
    protected void drawableStateChanged() {
        // super must run so the background drawable receives the new state before the alpha is
        // chosen on top of it.
        super.drawableStateChanged();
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
