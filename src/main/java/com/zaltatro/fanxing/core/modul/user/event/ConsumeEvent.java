package com.zaltatro.fanxing.core.modul.user.event;

/**
 * A payment was stopped for the account's safety; message is shown to the user (a default text
 * when empty).
 */
public class ConsumeEvent {
    public String message;

    public ConsumeEvent(String message) {
        this.message = message;
    }
}
