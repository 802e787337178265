package com.zaltatro.collegeshortvideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;

/**
 * A DynamicGridLayout whose Checkable children act as radio buttons: a click checks the clicked
 * child and unchecks the others, unless the listener intercepts it.
 */
public class DynamicRadioGroupLayout extends DynamicGridLayout {

    private OnCheckedChangeListener onCheckedChangeListener;

    private final View.OnClickListener childClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            check(v);
        }
    };

    public DynamicRadioGroupLayout(Context context) {
        super(context);
    }

    public DynamicRadioGroupLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicRadioGroupLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        onCheckedChangeListener = listener;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        child.setOnClickListener(childClickListener);
    }

    private void check(View child) {
        boolean checked = child instanceof Checkable && ((Checkable) child).isChecked();
        if (onCheckedChangeListener != null && onCheckedChangeListener.onInterceptCheck(this, child, checked)) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view instanceof Checkable) {
                ((Checkable) view).setChecked(view == child);
            }
        }
        if (onCheckedChangeListener != null) {
            onCheckedChangeListener.onCheckedChanged(this, child, true);
        }
    }

    public abstract static class OnCheckedChangeListener {

        /**
         * Returns true to keep the click from checking the child. By default a child that is
         * already checked stays as it is and no change is reported.
         */
        public boolean onInterceptCheck(DynamicRadioGroupLayout layout, View child, boolean checked) {
            return checked;
        }

        public abstract void onCheckedChanged(DynamicRadioGroupLayout layout, View child, boolean checked);
    }
}
