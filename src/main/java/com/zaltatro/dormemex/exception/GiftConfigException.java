package com.zaltatro.dormemex.exception;

/**
 * A gift package whose config file is missing or cannot be read.
 */
public class GiftConfigException extends Exception {

    public GiftConfigException(String message) {
        super(message);
    }
}
