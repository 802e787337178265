package com.zaltatro.fanxing.core.widget.ptr;

/**
 * Told when the user starts and stops pulling the list.
 */
public interface PullRefreshListener {

    void onPullStart(PtrFrameLayout frame);

    void onPullEnd(PtrFrameLayout frame);
}
