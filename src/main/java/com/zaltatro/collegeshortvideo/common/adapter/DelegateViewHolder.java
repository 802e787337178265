/*
 * Recycler view holder that passes each binding call to an ordered list of AdapterDelegates
 * sharing one item view, so one row's behaviour can be split across several delegates. Calls reach
 * the delegates in list order, and recycling releases every delegate.
 */
package com.zaltatro.collegeshortvideo.common.adapter;

import android.view.View;

import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;

import java.util.List;

public class DelegateViewHolder<T> extends BaseRecyclerAdapter.BaseViewHolder<T> {

    private final List<AdapterDelegate<T>> delegates;

    public DelegateViewHolder(View itemView, List<AdapterDelegate<T>> delegates) {
        super(itemView);
        this.delegates = delegates;
    }

    @Override
    public void bindData(T t) {
        for (AdapterDelegate<T> delegate : delegates) {
            delegate.bind(t);
        }
    }

    @Override
    public void onBindData(T t, int itemPosition) {
        for (AdapterDelegate<T> delegate : delegates) {
            delegate.onBindWithPosition(t, itemPosition);
        }
    }

    /**
     * Matches on the exact runtime class, so a subclass of delegateClass is not found. Returns
     * null when no delegate matches.
     */
    public <C extends AdapterDelegate> C findDelegate(Class<C> delegateClass) {
        for (AdapterDelegate<T> delegate : delegates) {
            if (delegate.getClass().equals(delegateClass)) {
                return (C) delegate;
            }
        }
        return null;
    }

    public List<AdapterDelegate<T>> getDelegates() {
        return delegates;
    }

    public void onViewRecycled() {
        for (AdapterDelegate<T> delegate : delegates) {
            delegate.release();
        }
    }
}
