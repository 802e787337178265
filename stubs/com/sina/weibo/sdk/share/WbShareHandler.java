// Stand-in for the Weibo SDK (com.sina.weibo.sdk), which no registry serves: shares through the
// Weibo client. With no client on the phone nothing is sent, and a result reads as failed.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {
    private final Activity activity;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public boolean registerApp() {
        return WbSdk.isWbInstall(activity);
    }

    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        // Sending needs the registered client, which is missing: nothing is sent.
    }

    /** Reads a share result from an intent; no share was sent, so it is a failure. */
    public void doResultIntent(Intent data, WbShareCallback callback) {
        if (callback != null) {
            callback.onWbShareFail();
        }
    }
}
