/*
 * Presenters use this to attach a view, set a position and check content.
 */
package com.zaltatro.collegeshortvideo.module.homepage.listener;

import android.view.View;

public interface HomeAdapterCallback {
    void attachView2(View view);
    void setPosition(int position);
    boolean hasContent();
}
