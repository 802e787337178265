/*
 * A ViewCreator that ignores the parent and returns the same view instance, given to its
 * constructor, on every call.
 */
package com.zaltatro.collegeshortvideo.module.homepage.moment.adapter;

import android.view.View;
import android.view.ViewGroup;

public class ViewProvider implements ViewCreator {
    private View view;

    public ViewProvider(View view) {
        this.view = view;
    }

    @Override
    public View createView(ViewGroup parent) {
        return view;
    }
}
