/*
 * Per-feature component that a facade drives: it receives lifecycle callbacks, coded events and
 * view events, and reports its activity state.
 */
package com.zaltatro.collegeshortvideo.common.facade;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public interface Presenter extends Lifecycle {
    Activity getActivity2();

    boolean isFinishing2();

    boolean isPaused();

    void dispatchEvent(int code, Bundle bundle);

    void onViewEvent(View view);
}
