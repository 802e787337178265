// Stand-in for the Weibo SDK (com.sina.weibo.sdk), which no registry serves: set-up and the check
// for the Weibo client. It answers as a phone without Weibo: the client is not installed.
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

public final class WbSdk {
    private WbSdk() {
    }

    public static void install(Context context, AuthInfo info) {
        // Set-up binds the app key to the client; with no client there is nothing to bind.
    }

    public static boolean isWbInstall(Context context) {
        return false;
    }
}
