/*
 * Mutable wrapper around a single Throwable, which setThrowable can replace after construction.
 */
package com.zaltatro.fanxing.core.videocache.error;

public class ThrowableHolder {

    private Throwable throwable;

    public ThrowableHolder(Throwable throwable) {
        this.throwable = throwable;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    public void setThrowable(Throwable throwable) {
        this.throwable = throwable;
    }
}
