/*
 * Called from SwipeToLoadLayout's onRefreshStart when a refresh begins.
 */
package com.zaltatro.fanxing.core.widget.swipetoloadlayout;

public interface OnRefreshListener {
    void onRefresh();
}
