package com.zaltatro.fanxing.core.modul.user.event;

/**
 * The server refused the account (error 1112030); message is its text.
 */
public class AccountErrorEvent {
    public String message;

    public AccountErrorEvent(String message) {
        this.message = message;
    }
}
