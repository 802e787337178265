// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk), which no registry serves: the push
// client. It registers with no push service and shows no notifications of its own.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public final class MiPushClient {
    private MiPushClient() {
    }

    /** Removes the SDK's own notification for a message; the stand-in never shows one. */
    public static void clearNotification(Context context, int notifyId) {
    }
}
