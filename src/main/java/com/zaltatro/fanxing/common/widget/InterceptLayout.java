package com.zaltatro.fanxing.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * LinearLayout that shows every touch to a listener before its children see it; the listener
 * may take the touch away from them by returning true.
 */
public class InterceptLayout extends LinearLayout {

    public interface OnInterceptListener {
        /**
         * @return true to keep the touch from the children
         */
        boolean onIntercept(MotionEvent ev);
    }

    private OnInterceptListener onInterceptListener;

    public InterceptLayout(Context context) {
        super(context);
    }

    public InterceptLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnInterceptListener(OnInterceptListener listener) {
        this.onInterceptListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (onInterceptListener != null && onInterceptListener.onIntercept(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
