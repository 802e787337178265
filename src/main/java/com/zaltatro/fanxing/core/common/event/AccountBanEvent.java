package com.zaltatro.fanxing.core.common.event;

/**
 * The server reports the account banned (code 1100111 for good, 1100112 for a time); message is
 * the text to show.
 */
public class AccountBanEvent {
    public final int code;
    public final String message;

    public AccountBanEvent(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
