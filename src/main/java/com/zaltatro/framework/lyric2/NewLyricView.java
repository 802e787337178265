/*
 * Adds nothing to EventLyricView. Its three constructors pass their arguments straight up, so it
 * can be built in code or inflated from a layout.
 */
package com.zaltatro.framework.lyric2;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The scrolling, touch-driven lyric view to put in layouts.
 */
public class NewLyricView extends EventLyricView {

    public NewLyricView(Context context) {
        super(context);
    }

    public NewLyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewLyricView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
