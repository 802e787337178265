package com.zaltatro.fanxing.shortvideo.base;

import com.zaltatro.fanxing.shortvideo.async.LifecycleHost;

/**
 * A screen-side view of the record flow. isActive tells whether its activity is still alive, i.e.
 * not finishing.
 */
public interface BaseView extends LifecycleHost {
}
