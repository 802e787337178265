package com.zaltatro.fanxing.core.modul.user.event;

/**
 * The phone number was unbound from the account.
 */
public class PhoneUnbindEvent {
}
