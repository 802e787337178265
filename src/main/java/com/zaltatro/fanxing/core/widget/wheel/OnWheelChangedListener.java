/*
 * Told by WheelView after its current row changed, with old and new index.
 */
package com.zaltatro.fanxing.core.widget.wheel;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
