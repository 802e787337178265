/*
 * Told by WheelView when a drag starts moving and when it ends.
 */
package com.zaltatro.fanxing.core.widget.wheel;

public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
