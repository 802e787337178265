// Stand-in for the Weibo SDK (com.sina.weibo.sdk), which no registry serves: its helpers.
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public final class Utility {
    private Utility() {
    }

    /** A new unique id, used to tell shared objects apart. */
    public static String generateGUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
