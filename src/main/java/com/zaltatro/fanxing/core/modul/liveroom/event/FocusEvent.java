package com.zaltatro.fanxing.core.modul.liveroom.event;

/**
 * The user's follow of userId changed: status 1 followed, any other value not.
 */
public class FocusEvent extends AttentionEvent {

    public FocusEvent(long userId, int status) {
        super(userId, status);
    }
}
