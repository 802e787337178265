package com.zaltatro.dormemex.exception;

/**
 * A gift package that could not be unpacked.
 */
public class UnZipGiftResException extends Exception {

    public UnZipGiftResException() {
        super("unzip gift resource failed");
    }
}
