package com.zaltatro.fanxing.shortvideo.originalmusic.widget;

/**
 * Hears the letter index bar: the letter under the finger, and the end of a gesture that moved
 * across letters.
 */
public interface OnTouchingLetterChangedListener {
    void onLetterChanged(String letter);

    void onTouchFinished();
}
