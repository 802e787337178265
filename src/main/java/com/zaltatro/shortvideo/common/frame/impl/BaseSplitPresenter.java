/*
 * Declares the same six lifecycle stages as a nested enum, plus an empty main-thread event hook
 * for subclasses.
 */
package com.zaltatro.shortvideo.common.frame.impl;

import com.zaltatro.shortvideo.common.event.EventMessage;

public class BaseSplitPresenter<T, M> {
    public enum LifeStatus {
        ON_CREATE,
        ON_START,
        ON_RESUME,
        ON_PAUSE,
        ON_STOP,
        ON_DESTROY
    }

    public void onEventMainThread(EventMessage event) {

    }
}
