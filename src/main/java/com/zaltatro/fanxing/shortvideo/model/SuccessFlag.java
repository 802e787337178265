/*
 * A mutable wrapper around one boolean success flag, held in a public field.
 */
package com.zaltatro.fanxing.shortvideo.model;

public class SuccessFlag {

    public boolean success = false;

    public SuccessFlag(boolean success) {
        this.success = success;
    }

}
