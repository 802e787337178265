/*
 * Holds a view of type T, records the lifecycle stage last entered and stays subscribed to the
 * default EventBus from construction until destroy. The constructor registers and marks ON_CREATE.
 * Start, resume, pause and stop only update the stage. Destroy marks ON_DESTROY, unregisters and
 * drops the view, so getCommonView returns null afterwards.
 */
package com.zaltatro.shortvideo.common.frame.impl;

import com.zaltatro.shortvideo.common.event.EventMessage;

import de.greenrobot.event.EventBus;

public class BaseCommonPresenter<T> {
    public enum LifeStatus {
        ON_CREATE,
        ON_START,
        ON_RESUME,
        ON_PAUSE,
        ON_STOP,
        ON_DESTROY
    }

    private T commonView;
    private LifeStatus lifeStatus;

    public BaseCommonPresenter(T o) {
        this.commonView = o;
        setLifeStatus(LifeStatus.ON_CREATE);
        EventBus.getDefault().register(this);
    }

    public void start() {
        setLifeStatus(LifeStatus.ON_START);
    }

    public void resume() {
        setLifeStatus(LifeStatus.ON_RESUME);
    }

    public void pause() {
        setLifeStatus(LifeStatus.ON_PAUSE);
    }

    public void stop() {
        setLifeStatus(LifeStatus.ON_STOP);
    }

    public void destroy() {
        setLifeStatus(LifeStatus.ON_DESTROY);
        EventBus.getDefault().unregister(this);
        commonView = null;
    }

    public void onTrimLevel(int level) {
    }

    void setLifeStatus(LifeStatus lifeStatus) {
        this.lifeStatus = lifeStatus;
    }

    public T getCommonView() {
        return commonView;
    }

    // 接收消息，子类覆盖处理
    public void onEventMainThread(EventMessage event) {
    }
}
