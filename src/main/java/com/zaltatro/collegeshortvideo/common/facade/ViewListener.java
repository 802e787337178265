/*
 * Single callback for a view event, taking the view that triggered it.
 */
package com.zaltatro.collegeshortvideo.common.facade;

import android.view.View;

public interface ViewListener {
    void onViewEvent(View view);
}
