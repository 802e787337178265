/*
 * Null-check helper: throws NullPointerException with msg for null, otherwise returns the same
 * reference.
 */
package com.zaltatro.fanxing.shortvideo.utils;

public final class Preconditions {

    public static <T> T requireNonNull(T obj, String msg) {
        if (obj == null) {
            throw new NullPointerException(msg);
        }
        return obj;
    }
}
