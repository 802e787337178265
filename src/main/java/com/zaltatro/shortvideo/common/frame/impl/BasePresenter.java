package com.zaltatro.shortvideo.common.frame.impl;

/**
 * 带加载状态的presenter基类
 */
public abstract class BasePresenter implements LoadingView {

    private boolean loading;
    private boolean finished;

    @Override
    public void setLoading(boolean isLoading) {
        this.loading = isLoading;
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    /**
     * 页面结束时调用，之后不再加载
     */
    public void finish() {
        finished = true;
    }

    @Override
    public boolean isFinished() {
        return finished;
    }
}
