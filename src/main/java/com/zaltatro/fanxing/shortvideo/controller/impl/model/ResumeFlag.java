package com.zaltatro.fanxing.shortvideo.controller.impl.model;

/**
 * Mutable boolean wrapper whose resumed flag callers may change in place.
 */
public class ResumeFlag {
    public boolean resumed;

    public ResumeFlag(boolean resumed) {
        this.resumed = resumed;
    }
}
