package com.zaltatro.fanxing.core.modul.liveroom.event;

/**
 * The user's follow of userId changed: status 1 followed, any other value not.
 */
public class FocusEvent {
    public long userId;
    public int status;

    public FocusEvent(long userId, int status) {
        this.userId = userId;
        this.status = status;
    }
}
