package com.zaltatro.collegeshortvideo.module.homepage.moment.adapter;

import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies the view for a list item under the given parent.
 */
public interface ViewCreator {
    View createView(ViewGroup parent);
}
