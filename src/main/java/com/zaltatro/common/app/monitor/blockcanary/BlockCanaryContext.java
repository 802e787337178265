/*
 * Exposes a statically held application Context and a process name that is always the fixed string
 * unknown.
 */
package com.zaltatro.common.app.monitor.blockcanary;

import android.content.Context;

public class BlockCanaryContext {

    private static BlockCanaryContext instance = null;
    private static Context appContext;

    public Context getContext() {
        return appContext;
    }

    public String getProcessName() {
        return "unknown";
    }
}
