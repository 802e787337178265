/*
 * Receives callbacks from the push SDK's PushMessageReceiver base and turns each push into a shown
 * notification, a launched screen, a message-center entry or analytics events. The three message
 * callbacks (pass-through, arrived, clicked) all go through dispatchMessage with an action code of
 * 1, 2 or 3. dispatchMessage reads the "type" extra, builds a launch Intent through
 * FxCoreLiveActivity helpers and hands it to notifyOrLaunch, and each callback then runs its own
 * reporting step. dispatchMessage stores the message extras in an instance field that reportByType
 * later reads, so dispatch must run before reporting in the same callback. Registration results
 * arrive separately in onCommandResult, which re-binds the logged-in account after a successful
 * register.
 */
package com.zaltatro.fanxing.push.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.entity.MsgContentEntity;
import com.zaltatro.collegeshortvideo.module.msgcenter.cache.MsgSaveStore;
import com.zaltatro.fanxing.core.push.PushRegistrar;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.guard.ImageUrlHelper;
import com.zaltatro.fanxing.core.common.liveroom.FxCoreLiveActivity;
import com.zaltatro.fanxing.core.common.storage.PrefsHelper;
import com.zaltatro.fanxing.core.common.utils.BitmapUtil;
import com.zaltatro.fanxing.core.common.utils.NotifySwitchHelper;
import com.zaltatro.fanxing.core.statistics.StatEvents;
import com.zaltatro.fanxing.push.entity.PushMsg;
import com.zaltatro.fx.ums.report.UmsReporter;
import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.zaltatro.shortvideo.common.imageloader.ImageLoadListener;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.NumberUtil;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

/**
 * Keeps the last command result and the last dispatched message's extras in instance fields.
 * onCommandResult overwrites the command fields, and dispatchMessage replaces the extras field on
 * every message callback.
 */
public class MessageReceiver extends PushMessageReceiver {

    /**
     * Registration id, taken from the first command argument of a successful "register" result.
     */
    private String regId;
    /**
     * Stays -1 until a command result arrives; onCommandResult treats 0 as success.
     */
    private long resultCode = -1L;
    private String reason;
    private String command;

    /**
     * Extras of the most recently dispatched message. dispatchMessage writes it and reportByType
     * reads msgid, push_type and msg_type from it, which is why each callback calls
     * dispatchMessage before its reporting method.
     */
    private Map<String, String> extras;

    /**
     * Action 1 builds the intent, but notifyOrLaunch neither shows nor launches anything for it.
     * The visible effects are therefore message-center storage for type 112 and the reports sent
     * by handlePassThrough.
     */
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage miPushMessage) {
        super.onReceivePassThroughMessage(context, miPushMessage);
        dispatchMessage(context, miPushMessage, 1);
        handlePassThrough(context, miPushMessage);
    }

    /**
     * Action 2 makes dispatchMessage post the app's own notification and then clear the SDK's
     * notification by its notify id. handleArrived then sends the arrival reports.
     */
    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {
        super.onNotificationMessageArrived(context, miPushMessage);
        dispatchMessage(context, miPushMessage, 2);
        handleArrived(context, miPushMessage);
    }

    /**
     * Action 3 makes dispatchMessage start the target activity directly; reportClick then logs the
     * click.
     */
    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage miPushMessage) {
        super.onNotificationMessageClicked(context, miPushMessage);
        dispatchMessage(context, miPushMessage, 3);
        reportClick(context, miPushMessage);
    }

    /**
     * Acts only on results with code 0, and of those only "register" has an effect; the other
     * recognised commands reach empty branches. Results with any other code still overwrite the
     * command, resultCode and reason fields.
     */
    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // A null or short argument list yields null for the missing argument instead of throwing.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        resultCode = message.getResultCode();
        reason = message.getReason();
        if (resultCode == 0) {
            if ("register".equals(command)) {
                regId = cmdArg1;
                // Init runs on every successful registration. The user id is bound only when a
                // session is logged in, so a logged-out user gets the init alone.
                PushRegistrar.init(context);
                if (UserSession.isLoggedIn() ){//当前已登录
                    PushRegistrar.register( context, UserSession.getUserId() );//重新绑定账号
                }
            } else if ("set-alias".equals(command)) {

            } else if ("unset-alias".equals(command)) {

            } else if ("subscribe-topic".equals(command)) {

            } else if ("unsubscibe-topic".equals(command)) {

            } else if ("accept-time".equals(command)) {

            }
        }
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        super.onReceiveRegisterResult(context, miPushCommandMessage);
    }

    @Override
    public void onReceiveMessage(Context context, MiPushMessage miPushMessage) {
        super.onReceiveMessage(context, miPushMessage);
    }

    /**
     * Routes by the "type" extra. Each known type builds a bundle with an FxCoreLiveActivity
     * helper, wraps it in an intent, tags it with notification extras (plus push extras for
     * 110–113), then calls notifyOrLaunch with the action. An unknown type builds no intent and
     * shows or launches nothing, but an action-2 arrival still clears the SDK notification below.
     */
    private void dispatchMessage(Context context, MiPushMessage message, int action) {
        // Stored in the field so that reportByType reads this same map later in the callback.
        extras = message.getExtra();
        String miNotifyid = message.getMessageId();
        String title = message.getTitle();
        String desc = message.getDescription();
        int passThrough = message.getPassThrough();
        String type = extras.get("type");
        Intent intent = null;
        // -1 makes notifyOrLaunch pick a random id in 1000..1999. Type 107 passes the fixed 10001,
        // so a newer home push replaces the older one. Most other types derive the id from the
        // message id.
        int notifyId = -1;
        // Stays empty except in types 110, 111 and 112, which read it from extras. Those are also
        // the only types that pass surprise=true.
        String img = "";
        if ("103".equals(type)) {

            String url = extras.get("activityUrl");
            Bundle mBundle = FxCoreLiveActivity.openActivityArgs(url);
            intent = FxCoreLiveActivity.buildIntentWithArgs(context, true, mBundle);
            putNotificationExtras(intent, passThrough, miNotifyid);
            // Type 103 uses surprise=false and the -1 id, so it gets a plain builder notification
            // with a random id.
            notifyOrLaunch(action, miNotifyid, context, title, desc, intent, notifyId, img, false);
        } else if ("107".equals(type)) {//打开首页

            Bundle bundle = FxCoreLiveActivity.openAppArgs();
            intent = FxCoreLiveActivity.buildIntentWithArgs(context, true, bundle);
            putNotificationExtras(intent, passThrough, miNotifyid);
            notifyOrLaunch(action, miNotifyid, context, title, desc, intent, 10001, img, false);

        } else if ("110".equals(type)) {//到短视频首页

            img = extras.get("img");
            String msgId = extras.get("msgid");
            String push_type = extras.get("push_type");
            // A missing msgid defaults to "0" and a missing push_type to "1", so these intent
            // extras are never empty for this type.
            msgId = TextUtils.isEmpty(msgId) ? "0" : msgId;
            push_type = TextUtils.isEmpty(push_type) ? "1" : push_type;

            Bundle bundle = FxCoreLiveActivity.openSvHomeArgs();
            intent = FxCoreLiveActivity.buildIntentWithArgs(context, true, bundle);
            putNotificationExtras(intent, passThrough, miNotifyid);
            putPushExtras(intent, msgId, type, push_type);
            // surprise=true selects the image-notification path. The id is the message id's hash
            // reduced modulo 1000, so a redelivered message replaces its earlier notification.
            notifyOrLaunch(action, miNotifyid, context, title, desc, intent, generateNotifyId(miNotifyid), img, true);

        } else if ("111".equals(type)) {//到话题首页

            String topicId = extras.get("topicId");
            img = extras.get("img");
            String msgId = extras.get("msgid");
            String push_type = extras.get("push_type");
            msgId = TextUtils.isEmpty(msgId) ? "0" : msgId;
            push_type = TextUtils.isEmpty(push_type) ? "1" : push_type;

            Bundle bundle = FxCoreLiveActivity.openSvTopicArgs(topicId);
            intent = FxCoreLiveActivity.buildIntentWithArgs(context, true, bundle);
            putNotificationExtras(intent, passThrough, miNotifyid);
            putPushExtras(intent, msgId, type, push_type);
            notifyOrLaunch(action, miNotifyid, context, title, desc, intent, generateNotifyId(miNotifyid), img, true);

        } else if ("112".equals(type)) {//到指定视频首页

            img = extras.get("img");
            String videoId = extras.get("videoId");
            String gif = extras.get("gif");
            String link = extras.get("link");
            String msgId = extras.get("msgid");
            String push_type = extras.get("push_type");

            String nickName = extras.get("nickname");
            String msg_type = extras.get("msg_type");
            // Defaulting to "0" lets the parseInt below succeed when msg_type is absent.
            msg_type = TextUtils.isEmpty(msg_type) ? "0" : msg_type;
            msgId = TextUtils.isEmpty(msgId) ? "0" : msgId;
            push_type = TextUtils.isEmpty(push_type) ? "1" : push_type;

            String create_time = extras.get("create_time");
            String content = extras.get("content");
            String title2 = extras.get("title");

            // Only the exact string "1" enables saving to the message center; "true" or "01" do
            // not.
            boolean addMsgCenter = TextUtils.equals("1",extras.get("add_msg_center"));

            // When msg_type is itself "112", the player gets push_type as its type argument;
            // otherwise it gets msg_type. For example, msg_type "112" with push_type "2" passes
            // "2", while msg_type "5" passes "5".
            Bundle bundle = FxCoreLiveActivity.openSvPlayerArgs(videoId, gif, link, "112".equals(msg_type) ? push_type : msg_type);
            intent = FxCoreLiveActivity.buildIntentWithArgs(context, true, bundle);
            putNotificationExtras(intent, passThrough, miNotifyid);
            // Also puts msg_type on the intent as the report type; no other branch sets that
            // extra.
            putPushExtrasWithReportType(intent, msgId, type, push_type, msg_type);
            notifyOrLaunch(action, miNotifyid, context, title, desc, intent, generateNotifyId(miNotifyid), img, true);

            if (action == 1 || action == 2) {//透传或到达时，按需添加到消息列表
                if (addMsgCenter) {
                    int iMsg_type = 0;
                    // A non-numeric msg_type leaves the stored type at 0 instead of throwing.
                    try {
                        iMsg_type = Integer.parseInt(msg_type); //消息类型
                    } catch (NumberFormatException e) {
                    }
                    // A missing or non-numeric create_time is stored as 0; Long.parseLong(null)
                    // throws NumberFormatException, which is caught here.
                    long iCreate_time = 0;
                    try {
                        iCreate_time = Long.parseLong(create_time);
                    } catch (NumberFormatException e) {
                    }
                    // The entity's first argument is 0 here. Its text comes from the nickname,
                    // content and "title" extras, not from the push message's own title.
                    MsgSaveStore.addEntry(iMsg_type, new MsgContentEntity(0l, nickName, content, title2), iCreate_time);
                }
            }

        } else if ("115".equals(type)) {//打开网页
            String url = extras.get("activityUrl");
            Bundle bundle = FxCoreLiveActivity.openH5Args(url);
            intent = FxCoreLiveActivity.buildIntentWithArgs(context, true, bundle);
            putNotificationExtras(intent, passThrough, miNotifyid);
            // Passes an empty image and surprise=false, so web pushes always use the plain builder
            // notification.
            notifyOrLaunch(action, miNotifyid, context, title, desc, intent, generateNotifyId(miNotifyid), "", false);
        } else if ("116".equals(type)) {//打开短视频合集
            int appLinkType = NumberUtil.parseIntOrZero(extras.get("appLinkType"));
            int appCollectionId = NumberUtil.parseIntOrZero(extras.get("appCollectionId"));
            int appTopicNums = NumberUtil.parseIntOrZero(extras.get("appTopicNums"));
            int specialCollectionId = NumberUtil.parseIntOrZero(extras.get("specialCollectionId"));
            String appCollectionTitle = extras.get("appCollectionTitle");
            // This local Bundle named extras shadows the field for the rest of this branch only;
            // the field keeps the message's extras map.
            Bundle extras = FxCoreLiveActivity.openCollectionArgs(appLinkType, appCollectionId, appCollectionTitle, appTopicNums, specialCollectionId);
            intent = FxCoreLiveActivity.buildIntentWithArgs(context, true, extras);
            putNotificationExtras(intent, passThrough, miNotifyid);
            notifyOrLaunch(action, miNotifyid, context, title, desc, intent, generateNotifyId(miNotifyid), "", false);
        } else if ("113".equals(type)) {//跳转我页面的我的消息

            // Unlike 110–112, msgid and push_type get no defaults here, so the intent extras can
            // be null.
            String msgId = extras.get("msgid");
            String push_type = extras.get("push_type");
            Bundle bundle = FxCoreLiveActivity.openMessageArgs();
            intent = FxCoreLiveActivity.buildIntentWithArgs(context, true, bundle);
            putNotificationExtras(intent, passThrough, miNotifyid);
            putPushExtras(intent, msgId, type, push_type);
            notifyOrLaunch(action, miNotifyid, context, title, desc, intent, generateNotifyId(miNotifyid), "", false);
        }
        // Clears by the SDK's own notify id, not by the id chosen for the app's notification.
        if (action == 2) {//收到通知栏消息，需要手动取消
            MiPushClient.clearNotification(context, message.getNotifyId());
        }

    }

    /**
     * Action 3 starts the activity at once, action 2 posts a notification, and action 1 does
     * nothing here. surprise picks the custom-layout image path over the standard builder.
     */
    private void notifyOrLaunch(int action, String miNotifyid, Context context, String title, String message, Intent intent, int notifyid, String img, boolean surprise) {
        if (action == 3) {//点击通知栏,直接打开
            context.startActivity(intent);
        } else if (action == 2) {//收到通知栏,弹出通知栏消息
            // nextInt(1000) returns 0..999, so the id lands in 1000..1999, which stays apart from
            // the 10001 used by type 107.
            if (notifyid == -1) {
                Random r = new Random();
                notifyid = r.nextInt(1000) + 1000;
            }
            if (surprise) {
                showImageNotification(false, context, title, message, intent, notifyid, img);
            } else {
                showNotification(context, title, message, intent, notifyid);
            }
        }
    }

    /**
     * An empty message suppresses the notification entirely, and an empty title falls back to the
     * app's string resource. The notify id doubles as the PendingIntent request code, so separate
     * ids keep separate intents, and FLAG_UPDATE_CURRENT refreshes the extras when an id is
     * reused.
     */
    private void showNotification(Context context, String title, String message, Intent intent, int notifyid) {
        if (!TextUtils.isEmpty(message)) {
            if (TextUtils.isEmpty(title)) {
                title = context.getText(R.string.dk).toString();
            }
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            PendingIntent pendingIntent = PendingIntent.getActivity(context,
                    notifyid, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Vibration and sound are each added only when the default-preferences toggle is on
            // (true when unset) and the matching "vibrate_noti" or "sound_noti" preference is not
            // "1". For example, toggle on with "vibrate_noti" set to "1" gives no vibration.
            int notifyDefaults = 0;
            SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            if (mPreferences != null) {
                if (mPreferences.getBoolean("bt_notify_vibrate", true) && !"1".equals(PrefsHelper.getPreference(context, "vibrate_noti"))) {
                    notifyDefaults |= Notification.DEFAULT_VIBRATE;
                }

                if (mPreferences.getBoolean("bt_notify_sound", true) && !"1".equals(PrefsHelper.getPreference(context, "sound_noti"))) {
                    notifyDefaults |= Notification.DEFAULT_SOUND;
                }
            }

            Notification.Builder builder = new Notification.Builder(context).setSmallIcon(R.drawable.ro)
                    .setTicker(context.getText(R.string.dk)).setAutoCancel(true).setDefaults(notifyDefaults)
                    .setContentTitle(title).setContentText(message)
                    .setContentIntent(pendingIntent).setWhen(System.currentTimeMillis());

            Notification notification = builder.build();
            notificationManager.notify(notifyid, notification);
        }
    }

    /**
     * Static and driven only by its arguments. With no image, the custom notification is posted at
     * once without a bitmap. Otherwise the image is requested at a 156x156 cover size, and the
     * loader callback posts the notification with or without the bitmap.
     */
    public static void showImageNotification(boolean history, final Context context, final String title, final String message, final Intent intent, final int notifyid, String img) {
        if (TextUtils.isEmpty(img)) {
            showCustomNotification(context, title, message, intent, notifyid, null);
        } else {
            SdkFacade.getImageLoader().loadImage(ImageUrlHelper.adaptCoverUrl(img, "156x156"), new ImageLoadListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Rounding runs only on a real bitmap. An OutOfMemoryError during rounding
                    // leaves loadedImage as the unrounded bitmap, so the notification is still
                    // posted.
                    if(loadedImage != null) {
                        try {
                            loadedImage = BitmapUtil.roundCorners(loadedImage, AndroidUtils.dpToPx(context, 8.0F));
                        } catch (OutOfMemoryError e) {
                        }
                    }
                    showCustomNotification(context, title, message, intent, notifyid, loadedImage);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, String failReason) {
                    // A failed load still posts the notification, just without an image.
                    showCustomNotification(context, title, message, intent, notifyid, null);
                }
            });
        }
    }

    /**
     * Builds a RemoteViews notification showing the title, the message and an HH:mm time stamp,
     * and fills an empty title or message with fixed fallbacks. Sound and vibration follow the
     * same preference rules as showNotification. Any exception thrown while posting is caught, so
     * posting never propagates an error to the caller.
     */
    private static void showCustomNotification(Context context, String title, String message, Intent intent, int notifyid, Bitmap bitmap) {
        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        String hour_str = "";
        String minute_str = "";
        // Zero-pads hour and minute, so 9:05 becomes "09:05".
        if (hour < 10) {
            hour_str = "0" + hour;
        } else {
            hour_str = hour + "";
        }
        if (minute < 10) {
            minute_str = "0" + minute;
        } else {
            minute_str = minute + "";
        }
        int rl = R.layout.gy;
        // Uses the alternate layout only when Build.BRAND equals "SMARTISAN" exactly;
        // TextUtils.equals is case-sensitive.
        if(android.text.TextUtils.equals("SMARTISAN", Build.BRAND)) {
            rl = R.layout.gz;
        }
        RemoteViews contentView = new RemoteViews(context.getPackageName(), rl);
        // Without a bitmap, the image view keeps whatever the layout itself defines.
        if(bitmap != null) {
            contentView.setImageViewBitmap(R.id.a6z, bitmap);
        }

        String mTitle = title;
        if (TextUtils.isEmpty(mTitle)) {
            mTitle = context.getText(R.string.dk).toString();
        }

        String mMessage = message;
        if(TextUtils.isEmpty(mMessage)){
            mMessage = "新的短视频来了哦！";
        }

        contentView.setTextViewText(R.id.a70, mTitle);
        contentView.setTextViewText(R.id.a72, mMessage);
        contentView.setTextViewText(R.id.a71, "" + hour_str + ":" + minute_str);
        // Same request-code rule as showNotification: the notify id keeps one pending intent per
        // notification id.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                notifyid, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new Notification();

        notification.icon = R.drawable.ro;
        notification.tickerText = context.getText(R.string.dk);
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.contentView = contentView;
        // Uses the same Calendar instant as the displayed clock text, so the shown time and the
        // notification time agree.
        notification.when = cal.getTimeInMillis();
        notification.contentIntent = pendingIntent;

        SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        if (mPreferences != null) {
            if (mPreferences.getBoolean("bt_notify_vibrate", true) && !"1".equals(PrefsHelper.getPreference(context, "vibrate_noti"))) {
                notification.defaults |= Notification.DEFAULT_VIBRATE;
            }
            if (mPreferences.getBoolean("bt_notify_sound", true) && !"1".equals(PrefsHelper.getPreference(context, "sound_noti"))) {
                notification.defaults |= Notification.DEFAULT_SOUND;
            }
        }
        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(notifyid, notification);
        } catch (Exception e) {
        }
    }

    /**
     * An empty id gets a random value in 0..999. Otherwise it hashes the message id, takes the
     * absolute value and reduces it modulo 1000, so the same message id always yields the same
     * notification id. For example, a hash of -12345 becomes 12345 and then 345.
     */
    private static int generateNotifyId(String miNotifyid) {
        int notifyid = 0;
        if (TextUtils.isEmpty(miNotifyid)) {
            Random r = new Random();
            notifyid = r.nextInt(1000);
        } else {
            notifyid = miNotifyid.hashCode();
            notifyid = Math.abs(notifyid);
            notifyid = notifyid % 1000;
        }
        return notifyid;
    }

    /**
     * Copies the push identifiers onto the launch intent under fixed string keys. Only types
     * 110–113 call this.
     */
    private void putPushExtras(Intent intent, String msgId, String type, String pushType) {
        intent.putExtra("KEY_PUSH_MSG_ID", msgId);
        intent.putExtra("KEY_PUSH_MSG_TYPE", type);
        intent.putExtra("KEY_PUSH_MSG_PUSH_TYPE", pushType);
    }

    /**
     * Adds the report type on top of the three push extras; only type 112 uses this variant.
     */
    private void putPushExtrasWithReportType(Intent intent, String msgId, String type, String pushType, String reportType) {
        putPushExtras(intent, msgId, type, pushType);
        intent.putExtra("KEY_PUSH_MSG_REPORT_TYPE", reportType);
    }

    /**
     * Stores the SDK message id, and a flag that is true only when passThrough equals 1, on every
     * routed intent.
     */
    private void putNotificationExtras(Intent intent, int passThrough, String miNotifyid) {
        intent.putExtra("KEY_FROM_NOTIFICATION_ID", miNotifyid);
        intent.putExtra("KEY_FROM_NOTIFICATION_PASSTHROUGH", passThrough == 1);
    }

    /**
     * 点击事件上报
     */
    private void reportClick(Context context, MiPushMessage miPushMessage) {

        // Logs the message id when present. For type 108 it also logs a live event carrying the
        // concertId; dispatchMessage has no branch for 108, so this report is the only click
        // handling it gets.
        if (miPushMessage != null) {
            String id = miPushMessage.getMessageId();
            if (!TextUtils.isEmpty(id)) {
                StatEvents.onEvent(context, "fx3_custom_notify_message_click", id);
            }

            Map<String, String> extraData = miPushMessage.getExtra();
            if (extraData != null) {
                String type = extraData.get("type");
                // 演唱会消息
                if ("108".equals(type)) {
                    // 3 is the only value that reportNotifyClick acts on.
                    reportNotifyClick(context, extraData, 3);
                }
            }
        }
    }

    /**
     * 已到达事件上报
     */
    private void handleArrived(Context context, MiPushMessage message) {

        // Sends the message-id event first. For short-video types it then reports the arrive stage
        // and, when notifications are enabled, the show stage. Finally it passes the message to
        // reportArrive, which runs only when extras exist.
        String messageId = message.getMessageId();
        if (!TextUtils.isEmpty(messageId)) {
            StatEvents.onEvent(context, "fx3_custom_notify_message_arrived", messageId);
        }

        Map<String, String> extraData = message.getExtra();// 如果增加了上报消息到达事件的功能，要注意这个extrData，不需要上报的消息类型不要在归类后添加到这个集合中
        if (extraData != null) {
            if (isVideoMsgType(extraData)) {
                reportByType(context, extraData, 1);//上报消息已到达
                // The show stage is reported only when the notification switch reports
                // notifications as enabled.
                boolean isEnable = NotifySwitchHelper.getInstance(context).isEnabled();
                if (isEnable) {
                    reportByType(context, extraData, 2);//上报消息可显示
                }
            }
            //到达通知上报
            reportArrive(context, message);
        }
    }

    /**
     * 上报消息到达
     */
    private void reportArrive(Context context, MiPushMessage message) {
        // Types 102 and 5 send the arrive and will-show events to UmsReporter, plus open-show and
        // notify when notifications are enabled. Types 370 and 371 instead log operation events
        // keyed by the actionuuid extra. The two checks never overlap, and every other type
        // reports nothing here.
        if (isPushMsgType(message)) {
            PushMsg pushMsg = PushMsg.parseMessage(message, UmsReporter.getReportContext());
            UmsReporter.report("fx_push_arrive", pushMsg);
            UmsReporter.report("fx_push_will_show", pushMsg);
            boolean isEnable = NotifySwitchHelper.getInstance(context).isEnabled();
            if (isEnable) {
                UmsReporter.report("fx_push_open_show", pushMsg);
                UmsReporter.report("fx_push_notify", pushMsg);
            }
        } else {
            if (isOperationMsgType(message)) {
                Map<String, String> extraData = message.getExtra();
                if (extraData != null) {
                    String actionuuid = extraData.get("actionuuid");
                    StatEvents.onEvent(context, "fx_operationa_push_arrive", actionuuid);
                    boolean isEnable = NotifySwitchHelper.getInstance(context).isEnabled();
                    if (isEnable) {
                        StatEvents.onEvent(context, "fx_operationa_push_show", actionuuid);
                    }
                }
            }
        }
    }

    /**
     * 透传事件上报
     */
    private void handlePassThrough(Context context, MiPushMessage message) {

        // Mirrors handleArrived for pass-through messages, but sends the UmsReporter events for
        // short-video types directly here and never sends fx_push_notify. It also logs the
        // concertId for type 108, parsed from the JSON held in the "extras" extra.
        String messageId = message.getMessageId();
        if (!TextUtils.isEmpty(messageId)) {
            StatEvents.onEvent(context, "fx3_custom_message_push_success", messageId);
        }

        Map<String, String> extraData = message.getExtra();// 如果增加了上报消息
        // 到达事件的功能，要注意这个extrData，不需要上报的消息类型不要在归类后添加到这个集合中
        if (extraData != null) {
            if (isVideoMsgType(extraData)) {
                reportByType(context, extraData, 1);//上报消息已到达

                //到达通知上报
                PushMsg pushMsg = PushMsg.parseMessage(message, UmsReporter.getReportContext());
                UmsReporter.report("fx_push_arrive", pushMsg);
                UmsReporter.report("fx_push_will_show", pushMsg);
                boolean isEnable = NotifySwitchHelper.getInstance(context).isEnabled();
                if (isEnable) {
                    reportByType(context, extraData, 2);//上报消息可显示
                    UmsReporter.report("fx_push_open_show", pushMsg);
                }
            }
            String type = extraData.get("type");

            // 演唱会消息
            if ("108".equals(type)) {
                try {
                    // A missing or malformed "extras" JSON throws and is caught by the broad
                    // catch, so no event is logged.
                    JSONObject extras = new JSONObject(extraData.get("extras"));
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("concertId", extras.optString("concertId"));
                    StatEvents.onLiveEvent(context, "fx2_kugoulive_custom_message_click", map);
                } catch (Exception e) {
                }
            }
            //到达
            reportArrive(context, message);

        }

    }

    /**
     * 是否是通知栏的消息类型
     */
    private boolean isPushMsgType(MiPushMessage message) {
        // True only for type "102" or "5"; a null message or null extras gives false.
        boolean isPushType = false;
        if (message != null) {
            Map<String, String> extraData = message.getExtra();
            if (extraData != null) {
                String type = extraData.get("type");
                if (TextUtils.equals(type, "102") || TextUtils.equals(type, "5")) {
                    isPushType = true;
                }
            }
        }
        return isPushType;
    }

    /**
     * 是否是运营push消息
     */
    private boolean isOperationMsgType(MiPushMessage message) {
        // True only for type "370" or "371"; a null message or null extras gives false.
        boolean isPushType = false;
        if (message != null) {
            Map<String, String> extraData = message.getExtra();
            if (extraData != null) {
                String type = extraData.get("type");
                if (TextUtils.equals(type, "370") || TextUtils.equals(type, "371")) {
                    isPushType = true;
                }
            }
        }
        return isPushType;
    }

    /**
     * Types 110, 111 and 112 always count. Type 103 counts only when a push_type key is present,
     * even if its value is empty, because containsKey ignores the value.
     */
    private boolean isVideoMsgType(Map<String, String> extraData) {
        boolean isvideoMsgType = false;
        if (extraData != null) {
            String type = extraData.get("type");
            if (TextUtils.equals(type, "110")
                    || TextUtils.equals(type, "111")
                    || TextUtils.equals(type, "112")) {
                isvideoMsgType = true;
            } else if (TextUtils.equals(type, "103")) {//103 且带"push_type字段" 的push是在短视频上报
                if (extraData.containsKey("push_type")) {
                    isvideoMsgType = true;
                }
            }
        }
        return isvideoMsgType;
    }

    /**
     * Returns early on null data or context. Only notifyClickTimes 3 does anything; any other
     * value falls out of the switch without logging.
     */
    private void reportNotifyClick(Context context, Map<String, String> data, int notifyClickTimes) {
        if (data == null || context == null) {
            return;
        }
        switch (notifyClickTimes) {
            case 3:
                try {
                    JSONObject extras = new JSONObject(data.get("extras"));
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("concertId", extras.optString("concertId"));
                    StatEvents.onLiveEvent(context, "fx2_kugoulive_custom_notify_message_click", map);
                } catch (Exception e) {
                }
        }
    }


    /**
     * Picks an event by stage (1 arrive, 2 show, 3 click) and by whether push_type is "2", then
     * logs p1 = msgid and p2 = msg_type for type 112 or the type itself otherwise. type comes from
     * the data argument, while msgid, push_type and msg_type come from the extras field set by
     * dispatchMessage.
     */
    private void reportByType(Context context, Map<String, String> data, int notifyClickTime) {
        if (data == null || context == null) {
            return;
        }
        String type = data.get("type");
        String msgid = extras.get("msgid");
        String push_type = extras.get("push_type");
        String msg_type = extras.get("msg_type");

        // Empty values become "0". A missing push_type therefore becomes "0" here, not the "1"
        // that dispatchMessage puts on intents, and reports the non-operate event.
        type = TextUtils.isEmpty(type) ? "0" : type;
        msg_type = TextUtils.isEmpty(msg_type) ? "0" : msg_type;
        msgid = TextUtils.isEmpty(msgid) ? "0" : msgid;
        push_type = TextUtils.isEmpty(push_type) ? "0" : push_type;

        String event = null;
        HashMap<String, String> map = null;
        // Any other stage leaves event null, so nothing is logged.
        switch (notifyClickTime) {
            case 1:
                event = TextUtils.equals(push_type,"2") ? "fx_shortvideo_operate_push_arrive" : "fx_shortvideo_push_arrive";
                break;
            case 2:
                event = TextUtils.equals(push_type,"2") ? "fx_shortvideo_operate_push_show" : "fx_shortvideo_push_show";
                break;
            case 3:
                event = TextUtils.equals(push_type,"2") ? "fx_shortvideo_operate_push_click" : "fx_shortvideo_push_click";
                break;
        }
        if (!TextUtils.isEmpty(event)) {
            map = new HashMap<>();
            map.put("p1", msgid);
            // Type "112" with msg_type "7" sends p2 "7", while type "110" sends p2 "110".
            map.put("p2", "112".equals(type) ? msg_type : type);
            StatEvents.onEvent(context, event, map);
        }
    }
}
