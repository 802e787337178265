/*
 * Interface for an object that the hosting page drives through start, resume, pause, stop and
 * destroy, and that also gets memory-trim levels.
 */
package com.zaltatro.shortvideo.common.frame;

/**
 * 跟随页面生命周期的presenter
 */
public interface Presenter {

    void start();

    void resume();

    void pause();

    void stop();

    void destroy();

    /**
     * 内存吃紧时的回调，level同 ComponentCallbacks2.onTrimMemory
     */
    void onTrimLevel(int level);
}
