/*
 * Called when a load more starts, whether from a pull or from code.
 */
package com.zaltatro.fanxing.core.widget.swipetoloadlayout;

public interface OnLoadMoreListener {
    void onLoadMore();
}
