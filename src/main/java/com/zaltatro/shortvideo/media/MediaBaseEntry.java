/*
 * Keeps a process-wide Context for this module. It is set by init, and getContext returns null
 * until init has run with a non-null Context.
 */
package com.zaltatro.shortvideo.media;

import android.content.Context;

/**
 * 媒体模块入口：记下应用Context供模块内取资源、文件目录
 */
public final class MediaBaseEntry {

    private static Context sContext;

    private MediaBaseEntry() {
    }

    public static void init(Context context) {
        if (context != null) {
            // Stores the application Context when one exists, so a passed Activity is not held by
            // this static field. A null argument keeps the old value.
            sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public static Context getContext() {
        return sContext;
    }
}
