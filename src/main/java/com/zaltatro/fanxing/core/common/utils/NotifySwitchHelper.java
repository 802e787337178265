/*
 * Lazily created singleton that tells whether the system lets this app show notifications, by
 * asking NotificationManagerCompat with the stored application context.
 */
package com.zaltatro.fanxing.core.common.utils;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

/**
 * Whether the app may show notifications (the system setting for this app).
 */
public class NotifySwitchHelper {
    /**
     * volatile lets the double-checked creation in getInstance hand a fully built instance to
     * other threads.
     */
    private static volatile NotifySwitchHelper instance;
    private final Context context;

    private NotifySwitchHelper(Context context) {
        // Keeping the application context means the singleton does not hold a screen alive.
        this.context = context.getApplicationContext();
    }

    /**
     * The context must be non-null on the first call. Later calls ignore their context and return
     * the first instance.
     */
    public static NotifySwitchHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (NotifySwitchHelper.class) {
                if (instance == null) {
                    instance = new NotifySwitchHelper(context);
                }
            }
        }
        return instance;
    }

    public boolean isEnabled() {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
