package com.zaltatro.fanxing.core.common.utils;

import android.view.View;

/**
 * Guards a button against double taps.
 */
public class ButtonUtils {

    /**
     * Disables the view and enables it again after millis.
     */
    public static void disableTemporarily(final View view, long millis) {
        if (view == null) {
            return;
        }
        view.setEnabled(false);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, millis);
    }
}
