/*
 * Lifecycle callbacks that a facade relays to each registered presenter.
 */
package com.zaltatro.collegeshortvideo.common.facade;

public interface Lifecycle {
    void onCreate2();

    void onResume2();

    void onPause2();

    void onStop();

    void onDestroy2();
}
