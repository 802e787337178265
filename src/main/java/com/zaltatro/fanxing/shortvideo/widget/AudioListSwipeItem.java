/*
 * A RelativeLayout that reports its own horizontal scroll offset through the Scrollable interface,
 * so callers can read how far the item has been scrolled sideways.
 */
package com.zaltatro.fanxing.shortvideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class AudioListSwipeItem extends RelativeLayout implements Scrollable {

    public AudioListSwipeItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AudioListSwipeItem(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getItemScrollX() {
        return getScrollX();
    }
}
