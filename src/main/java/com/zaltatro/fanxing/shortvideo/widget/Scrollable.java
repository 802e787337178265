package com.zaltatro.fanxing.shortvideo.widget;

/**
 * SwipeListView calls scrollTo during a horizontal drag with a positive x between 0 and the right
 * view width.
 */
public interface Scrollable {
    void scrollTo(int scrollX, int scrollY);

    /**
     * How far the item is scrolled horizontally, in pixels.
     */
    int getItemScrollX();
}
