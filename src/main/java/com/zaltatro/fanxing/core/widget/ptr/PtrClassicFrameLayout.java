/*
 * Only passes its three constructor forms on to PtrFrameLayout and adds no behavior of its own, so
 * it acts just as that layout does.
 */
package com.zaltatro.fanxing.core.widget.ptr;

import android.content.Context;
import android.util.AttributeSet;

/**
 * PtrFrameLayout with the plain header (a turning icon).
 */
public class PtrClassicFrameLayout extends PtrFrameLayout {

    public PtrClassicFrameLayout(Context context) {
        super(context);
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
