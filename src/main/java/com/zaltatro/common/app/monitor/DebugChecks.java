/*
 * Debug-only assertions switched by the public enabled flag, which starts false, so both checks do
 * nothing by default.
 */
package com.zaltatro.common.app.monitor;

import android.annotation.SuppressLint;
import android.os.Looper;

import junit.framework.Assert;

public final class DebugChecks {
    /**
     * checkMainThread also needs Java assertions turned on for this class before it can throw.
     */
    private static final boolean assertionsOff = !DebugChecks.class.desiredAssertionStatus();
    public static boolean enabled = false;

    @SuppressLint("Assert")
    public static void checkMainThread() {
        if (enabled && !assertionsOff) {
            // A thread with no looper gets null from myLooper, so it fails the check as well.
            if (Looper.getMainLooper() != Looper.myLooper()) {
                throw new AssertionError();
            }
        }
    }

    public static void failWhenEnabled(String msg) {
        if (enabled) {
            Assert.fail(msg);
        }
    }
}
