package com.zaltatro.fanxing.core.modul.user.model;

/**
 * The logged-in user's profile was loaded anew from the server.
 */
public class UserInfoChangedEvent {
}
