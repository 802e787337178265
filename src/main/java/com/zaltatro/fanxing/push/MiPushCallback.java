package com.zaltatro.fanxing.push;

import android.content.Context;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.zaltatro.fanxing.core.push.PushCallback;

/**
 * PushRegistrar's calls on MiPush: init registers the app (MessageReceiver hears the result), and a
 * user's id is bound as the alias on login and dropped on logout.
 */
public class MiPushCallback implements PushCallback {

    public static String miPushAppId = "YOUR_MIPUSH_APP_ID";
    public static String miPushAppKey = "YOUR_MIPUSH_APP_KEY";

    @Override
    public void register(Context context, long userId) {
        MiPushClient.setAlias(context, String.valueOf(userId), null);
    }

    @Override
    public void unregister(Context context, long userId) {
        MiPushClient.unsetAlias(context, String.valueOf(userId), null);
    }

    @Override
    public void init(Context context) {
        MiPushClient.registerPush(context, miPushAppId, miPushAppKey);
    }
}
