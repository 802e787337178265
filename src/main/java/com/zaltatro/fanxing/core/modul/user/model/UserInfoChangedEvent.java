package com.zaltatro.fanxing.core.modul.user.model;

/**
 * The logged-in user's profile was loaded anew from the server: a UserInfoEvent of type 2, on
 * which the profile header shows the name, gender and avatar anew.
 */
public class UserInfoChangedEvent extends UserInfoEvent {
    public UserInfoChangedEvent() {
        super(2);
    }
}
