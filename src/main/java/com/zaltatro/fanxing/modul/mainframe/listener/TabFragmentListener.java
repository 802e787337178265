package com.zaltatro.fanxing.modul.mainframe.listener;

/**
 * A page inside a tab or pager that is told when it becomes the shown page and when it stops
 * being it.
 */
public interface TabFragmentListener {
    void onFocusChanged(boolean hasFocus);
}
