/*
 * Base for one piece of per-item binding logic inside a recycler item. Each delegate holds the
 * item view and a provider that it asks for the current Fragment on every call. Subclasses must
 * implement bind, while position-aware binding and cleanup are optional no-op hooks.
 */
package com.zaltatro.collegeshortvideo.common.adapter;

import android.support.v4.app.Fragment;
import android.view.View;

import com.zaltatro.collegeshortvideo.module.homepage.moment.adapter.FragmentProvider;

public abstract class AdapterDelegate<T> {

    private final FragmentProvider fragmentProvider;
    private final View itemView;

    public abstract void bind(T t);

    public AdapterDelegate(FragmentProvider fragmentProvider, View itemView) {
        this.fragmentProvider = fragmentProvider;
        this.itemView = itemView;
    }

    public Fragment getFragment() {
        return fragmentProvider.getFragment();
    }

    public View getItemView() {
        return itemView;
    }

    /**
     * The same view as getItemView; Kotlin delegates read it as the view property.
     */
    public View getView() {
        return itemView;
    }

    public void onBindWithPosition(T t, int position) {

    }

    public void release() {

    }
}
