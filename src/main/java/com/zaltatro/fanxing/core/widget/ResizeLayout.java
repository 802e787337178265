package com.zaltatro.fanxing.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Tells when the soft keyboard opens or closes, by the change of its own height (a window that
 * resizes for the keyboard). onResize(KEYBOARD_SHOWN, keyboard height) or
 * onResize(KEYBOARD_HIDDEN, 0).
 */
public class ResizeLayout extends FrameLayout {
    public static final int KEYBOARD_SHOWN = -1;
    public static final int KEYBOARD_HIDDEN = -2;

    public interface OnResizeListener {
        void onResize(int state, int keyboardHeight);
    }

    private OnResizeListener resizeListener;

    public ResizeLayout(Context context) {
        super(context);
    }

    public ResizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResizeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnResizeListener(OnResizeListener listener) {
        this.resizeListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (resizeListener == null || oldh == 0 || w != oldw) {
            return;
        }
        // A change of more than a quarter of the height is the keyboard, not a bar.
        int threshold = Math.max(h, oldh) / 4;
        if (oldh - h > threshold) {
            resizeListener.onResize(KEYBOARD_SHOWN, oldh - h);
        } else if (h - oldh > threshold) {
            resizeListener.onResize(KEYBOARD_HIDDEN, 0);
        }
    }
}
