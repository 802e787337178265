/*
 * Carries a phone number and its flow, SOURCE_REGISTER (1) or SOURCE_LOGIN (2); source stays -1
 * when the one-argument constructor is used.
 */
package com.zaltatro.fanxing.core.modul.user.model;

public class PhoneRequest {

    public static final int SOURCE_REGISTER = 1;
    public static final int SOURCE_LOGIN = 2;

    public String phoneNumber;
    public int source = -1;

    public PhoneRequest(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public PhoneRequest(String phoneNumber, int source) {
        this.phoneNumber = phoneNumber;
        this.source = source;
    }
}
