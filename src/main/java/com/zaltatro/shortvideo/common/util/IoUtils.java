/*
 * Closes streams and other Closeables while ignoring null and swallowing any exception from close;
 * close is an alias for closeQuietly.
 */
package com.zaltatro.shortvideo.common.util;

import java.io.Closeable;

public final class IoUtils {

    private IoUtils() {
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                // ignore
            }
        }
    }

    public static void close(Closeable closeable) {
        closeQuietly(closeable);
    }
}
