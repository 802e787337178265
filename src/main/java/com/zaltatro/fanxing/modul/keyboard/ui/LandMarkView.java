package com.zaltatro.fanxing.modul.keyboard.ui;

/**
 * Hears the keys of the on-screen number pad that LandMarkPresenter shows.
 */
public interface LandMarkView {
    /**
     * A digit, or the pad's hide key (its label is the string R.string.in).
     */
    void onKeyInput(String key);

    void onKeyDelete();
}
