// Stand-in for the Weibo SDK (com.sina.weibo.sdk), which no registry serves: the SDK's own store of
// the signed-in Weibo token, a SharedPreferences file.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public final class AccessTokenKeeper {
    private static final String PREFERENCES_NAME = "com_weibo_sdk_android";

    private AccessTokenKeeper() {
    }

    /** Forgets the stored token, as on sign-out. */
    public static void clear(Context context) {
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().clear().apply();
    }
}
