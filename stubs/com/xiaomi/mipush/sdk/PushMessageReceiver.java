// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk), which no registry serves: the receiver
// the push service delivers messages and command results to, as broadcasts to the app's receiver;
// an app's receiver overrides the hooks it needs. No push service runs here: what a test or the
// machine broadcasts is what arrives.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    /**
     * A message the push service hands on, in the broadcast's extras (MiPushMessage.from):
     * MESSAGE_ARRIVED when its notification came, RECEIVE_MESSAGE when a pass-through message came
     * or the user tapped the notification of one that is not.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        MiPushMessage message = MiPushMessage.from(intent.getExtras());
        if ("com.xiaomi.mipush.MESSAGE_ARRIVED".equals(intent.getAction())) {
            onNotificationMessageArrived(context, message);
        } else if ("com.xiaomi.mipush.RECEIVE_MESSAGE".equals(intent.getAction())) {
            if (message.getPassThrough() == 1) {
                onReceivePassThroughMessage(context, message);
            } else {
                onNotificationMessageClicked(context, message);
            }
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveMessage(Context context, MiPushMessage message) {
    }
}
