// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk), which no registry serves: the push
// client. It registers with no push service and shows no notifications of its own.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public final class MiPushClient {
    private MiPushClient() {
    }

    /**
     * Registers the app with the push service. No push service runs here, as on a phone without
     * one: nothing registers and no "register" result comes back to the app's receiver.
     */
    public static void registerPush(Context context, String appID, String appKey) {
    }

    /** Binds an alias (the user) to this device; without a registration it binds nothing. */
    public static void setAlias(Context context, String alias, String category) {
    }

    /** Drops an alias from this device; without a registration there is none to drop. */
    public static void unsetAlias(Context context, String alias, String category) {
    }

    /** Removes the SDK's own notification for a message; the stand-in never shows one. */
    public static void clearNotification(Context context, int notifyId) {
    }
}
