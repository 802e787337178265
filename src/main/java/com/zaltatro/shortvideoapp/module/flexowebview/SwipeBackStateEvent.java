/*
 * Immutable event that carries a swipe-back status code and a height, both fixed when the event is
 * created.
 */
package com.zaltatro.shortvideoapp.module.flexowebview;

public class SwipeBackStateEvent {
    private int status;
    private double height;

    public SwipeBackStateEvent(int status, double height) {
        this.status = status;
        this.height = height;
    }

    public int getStatus() {
        return status;
    }

    public double getHeight() {
        return height;
    }
}
