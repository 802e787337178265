/*
 * Static forwarder that passes push register, unregister and init calls to the single PushCallback
 * given to setCallback. While none is set, each call does nothing, and a later setCallback
 * replaces the earlier one.
 */
package com.zaltatro.fanxing.core.push;

import android.content.Context;

public class PushRegistrar {

    private static PushCallback callback = null;

    public static void setCallback(PushCallback pushCallback) {
        callback = pushCallback;
    }

    public static void register(Context context, long userId) {
        if (callback != null) {
            callback.register(context, userId);
        }
    }

    public static void unregister(Context context, long userId) {
        if (callback != null) {
            callback.unregister(context, userId);
        }
    }

    public static void init(Context context) {
        if (callback != null) {
            callback.init(context);
        }
    }
}
