package com.zaltatro.fanxing.core.common.http;

/**
 * The server asked for a verify code and the user did not pass it; the request fails with this.
 */
public class VerifyCodeException extends Exception {

    public VerifyCodeException() {
        super("verify code required");
    }
}
