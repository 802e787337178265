/*
 * Default methods let an implementer override only the check that fits it, since each one defaults
 * to false.
 */
package com.zaltatro.shortvideo.common.frame;

/**
 * 依附于页面的对象：页面结束后不再更新界面、不再加载
 * 实现类按各自的叫法覆盖 isViewGone / isDetached / isDestroyed 中的一个，或直接覆盖 isFinished
 */
public interface ViewLifecycle {

    /**
     * 页面已结束（视图不在了）
     */
    default boolean isFinished() {
        // isFinished is true as soon as any one of the three checks is true; evaluation stops at
        // the first true.
        return isViewGone() || isDetached() || isDestroyed();
    }

    default boolean isViewGone() {
        return false;
    }

    default boolean isDetached() {
        return false;
    }

    default boolean isDestroyed() {
        return false;
    }
}
