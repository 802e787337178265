package com.zaltatro.fanxing.core.modul.user.model;

/**
 * The user's info was reloaded; type tells what changed (0: nothing to show).
 */
public class UserInfoEvent {
    public int type;

    public UserInfoEvent(int type) {
        this.type = type;
    }
}
