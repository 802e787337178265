/*
 * Row that exposes its VideoLayout and reports whether it has left the screen.
 */
package com.zaltatro.fanxing.modul.playlist;

public interface VideoLayoutHolder {

    VideoLayout getVideoLayout();

    boolean isOffScreen();

}
