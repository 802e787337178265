package com.zaltatro.fanxing.core.modul.user.event;

/**
 * A field of the user's profile changed: type tells which (7: the school), text is the new value.
 */
public class UserInfoChangeEvent {
    public int type;
    public String text;

    public UserInfoChangeEvent(int type, String text) {
        this.type = type;
        this.text = text;
    }
}
