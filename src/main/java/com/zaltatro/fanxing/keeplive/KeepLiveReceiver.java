/*
 * Starts the keep-alive service on any broadcast it receives, but only when the stored receiver
 * flag is on; the action is read and ignored.
 */
package com.zaltatro.fanxing.keeplive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class KeepLiveReceiver extends BroadcastReceiver {

    private final String tag = "KeepLive";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (KeepLiveManager.isKeepLiveReceiverEnabled()) {
            intent.getAction();
            KeepLiveManager.startKeepLive();
        }
    }
}
