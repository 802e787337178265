package com.zaltatro.fanxing.shortvideo.base;

/**
 * A screen-side view of the record flow.
 */
public interface BaseView {

    /**
     * Whether the hosting activity is still alive, i.e. not finishing.
     */
    boolean isActive();
}
