package com.zaltatro.fanxing.modul.mainframe.listener;

/**
 * A tab page that reloads its content when its tab is tapped again.
 */
public interface Refreshable {
    void refresh();
}
