/*
 * Base for paged list presenters. It binds itself to the view and keeps a one-based page counter,
 * a loading flag that blocks overlapping requests, and the hasMore and loadFailed flags the view
 * reads. Subclasses read their arguments in receiveBundle, call tryStartLoading before a request
 * and call resetLoading when it ends.
 */
package com.zaltatro.collegeshortvideo.coremodule.aboutme.list;

import android.os.Bundle;

/**
 * 列表presenter基类
 */
public abstract class BaseListPresenter<T> implements LikeMeContract.PresenterContract {

    private int pageNumber = 1;
    protected LikeMeContract.ViewContract<T> view;
    protected int itemCount;
    protected boolean hasMore = false;
    private boolean loading = false;
    protected boolean loadFailed = false;

    /**
     * receiveBundle runs inside this constructor, before a subclass's own field initializers, so a
     * field it sets must have no initializer or the value is overwritten.
     */
    public BaseListPresenter(LikeMeContract.ViewContract<T> view, Bundle arguments) {
        this.view = view;
        this.view.setPresenter(this);

        receiveBundle(arguments);
    }

    /**
     * Passing true resets the counter to 1 and passing false increments it, so calls with true,
     * false, false return 1, 2, 3.
     */
    protected int updatePageNumber(boolean firstPage) {
        if(firstPage) {
            pageNumber = 1;
        } else {
            pageNumber++;
        }
        return pageNumber;
    }

    protected void resetLoading() {
        loading = false;
    }

    /** 已在加载中返回true，否则标记为加载中并返回false */
    protected boolean tryStartLoading() {
        if(loading) {
            return true;
        } else {
            loading = true;
            return false;
        }
    }

    @Override
    public boolean isViewGone() {
        return view == null || view.isViewDestroyed();
    }

    @Override
    public boolean isLoading() {
        return hasMore;
    }

    @Override
    public void loadData(boolean firstPage) {
        setLoading(firstPage);
    }

    @Override
    public boolean hasMore() {
        return hasMore;
    }

    @Override
    public boolean isLoadFailed() {
        return loadFailed;
    }
}
