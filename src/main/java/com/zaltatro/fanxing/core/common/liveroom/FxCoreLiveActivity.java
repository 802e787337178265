/*
 * Acts as a pass-through entry activity: it reads how it was started, records notification or push
 * click statistics, hands the target to LiveRoomLauncher, and finishes itself. An intent carrying
 * an "extra_datas" bundle is forwarded to the home launch as is. An intent without one has its
 * data URI parsed in handleSchemeUri and mapped to one of the short-video launch methods, with a
 * plain home launch as the fallback. The static builders produce the starting intents and
 * "extra_action" bundles in that same shape. While alive it listens on the default EventBus,
 * rerunning the URI routing after login or killing the process on restart.
 */
package com.zaltatro.fanxing.core.common.liveroom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.modul.user.model.AppRestartEvent;
import com.zaltatro.fanxing.core.statistics.StatEvents;
import com.zaltatro.fanxing.push.entity.PushMsg;
import com.zaltatro.fx.ums.report.UmsReporter;
import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.zaltatro.shortvideo.common.event.EventMessage;

import de.greenrobot.event.EventBus;

import java.net.URLDecoder;
import java.util.HashMap;

public class FxCoreLiveActivity extends Activity {

    /**
     * Data URI of the starting intent, kept so that a later login event can route it again; it
     * stays null on the "extra_datas" path.
     */
    private Uri dataUri;

    public static Intent buildIntentWithArgs(Context context, boolean hasMainActivity, Bundle args) {
        Intent intent = new Intent(context, FxCoreLiveActivity.class);

        // Starting an activity from a non-Activity context such as a service or the application
        // requires FLAG_ACTIVITY_NEW_TASK, so the flag is added only then.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        intent.putExtra("extra_datas", args);
        intent.putExtra("extra_homepage", hasMainActivity);

        return intent;
    }

    /**
     * Unlike buildIntentWithArgs, this intent names no class: setPackage limits VIEW resolution to
     * this app's own components. No "extra_datas" is set, so when this activity receives it,
     * onCreate takes the URI branch.
     */
    public static Intent buildViewIntent(Context context, boolean hasMainActivity, String url) {
        Intent intent = new Intent("android.intent.action.VIEW");

        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        intent.setData(Uri.parse(url));
        intent.setPackage(context.getPackageName());

        intent.putExtra("extra_homepage", hasMainActivity);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registration happens before any routing so the login and restart handlers below can
        // fire; onDestroy unregisters to balance it.
        EventBus.getDefault().register(this);

        Intent currentIntent = getIntent();
        String msgId = currentIntent.getStringExtra("KEY_FROM_NOTIFICATION_ID");
        boolean passThrough = currentIntent.getBooleanExtra("KEY_FROM_NOTIFICATION_PASSTHROUGH", false);

        // The custom message click is counted only when the notification id is non-empty and the
        // pass-through flag is true; checkPushClick also refuses to report without that id.
        if (!TextUtils.isEmpty(msgId) && passThrough) {
            reportNotificationClick(this, msgId);
        }

        if (currentIntent.hasExtra("extra_datas")) {
            Bundle bundle = currentIntent.getBundleExtra("extra_datas");

            // Push statistics are reported only on this bundle path, never for scheme URIs.
            checkPushClick(currentIntent, msgId);

            // The bundle is forwarded unchanged, and finish() follows at once so this activity
            // does not stay in the back stack.
            LiveRoomLauncher.launchHome(this, bundle);
            finish();
        } else {
            dataUri = currentIntent.getData();
            handleSchemeUri();
        }
    }

    private void handleSchemeUri() {
        try {
            if (dataUri != null) {
                String scheme = dataUri.getScheme();
                String host = dataUri.getHost();
                if ("kgshortvideo".equals(scheme) && "com.zaltatro.shortvideoapp".equals(host)) {
                    String action = dataUri.getQueryParameter("action");

                    if ("openShortVideoPlay".equals(action)) {
                        String vid = dataUri.getQueryParameter("videoId");
                        // URLDecoder.decode throws on a null argument, so a missing parameter here
                        // or in any decoded branch below sends control to the catch and then to
                        // the home fallback.
                        vid = URLDecoder.decode(vid, "utf-8");

                        String gifPath = dataUri.getQueryParameter("gif");
                        gifPath = URLDecoder.decode(gifPath, "utf-8");

                        String shareLink = dataUri.getQueryParameter("link");
                        shareLink = URLDecoder.decode(shareLink, "utf-8");

                        LiveRoomLauncher.openShortVideoPlayer(getApplicationContext(), vid, gifPath, shareLink);
                        finish();
                        return;
                    } else if ("openShortVideoTopic".equals(action)) {
                        // topic
                        String topicId = dataUri.getQueryParameter("topicId");
                        topicId = URLDecoder.decode(topicId, "utf-8");

                        LiveRoomLauncher.openShortVideoTopic(getApplicationContext(), topicId);
                        finish();
                        return;
                    } else if ("openShortVideoMusic".equals(action) || "openShortVideoUserMusic".equals(action)) {
                        // audio
                        String audioId = dataUri.getQueryParameter("audioId");
                        audioId = URLDecoder.decode(audioId, "utf-8");

                        String fileHash = dataUri.getQueryParameter("hash");
                        fileHash = URLDecoder.decode(fileHash, "utf-8");

                        String userAudioId = dataUri.getQueryParameter("user_audio_id");
                        userAudioId = URLDecoder.decode(userAudioId, "utf-8");

                        LiveRoomLauncher.openShortVideoAudio(getApplicationContext(), audioId, fileHash, userAudioId);
                        finish();
                        return;
                    } else if ("openShortVideoRecord".equals(action)) {

                        String type = dataUri.getQueryParameter("type");
                        type = URLDecoder.decode(type, "utf-8");
                        String audioId = dataUri.getQueryParameter("audioId");
                        audioId = URLDecoder.decode(audioId, "utf-8");
                        String fileHash = dataUri.getQueryParameter("fileHash");
                        fileHash = URLDecoder.decode(fileHash, "utf-8");
                        String topicId = dataUri.getQueryParameter("topicId");
                        topicId = URLDecoder.decode(topicId, "utf-8");
                        String title = dataUri.getQueryParameter("title");
                        title = URLDecoder.decode(title, "utf-8");

                        // The final true reaches the record JSON as "fromH5".
                        LiveRoomLauncher.openShortVideoRecord(getApplicationContext(), type, audioId, fileHash, topicId, title, true);
                        finish();
                        return;
                    } else if ("openShortVideoRecordPage".equals(action)) {
                        // Unlike the branches above, these values are passed on as
                        // getQueryParameter returns them, without URLDecoder. Missing ones stay
                        // null, and openSongRecord turns null or empty into "".
                        String songName = dataUri.getQueryParameter("songName");
                        String songHash = dataUri.getQueryParameter("songHash");
                        String songId = dataUri.getQueryParameter("songId");
                        String topicId = dataUri.getQueryParameter("topicId");
                        String topicName = dataUri.getQueryParameter("topicName");
                        // The login parameter comes from the intent extra "params", not from the
                        // URI.
                        String params = getIntent().getStringExtra("params");

                        LiveRoomLauncher.openSongRecord(this, songName, songHash, songId, topicName, topicId, params);
                        finish();
                        return;
                    }
                }
            }
        } catch (Exception e) {
            // The failure is only logged; control continues to the fallback home launch below.
            FxLogger.errorFormat(e.toString(), e, new Object[0]);
        }

        // 兜底逻辑
        LiveRoomLauncher.launchHome(getApplicationContext(), null);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops EventBus from holding and calling into a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Each builder returns a bundle keyed by "extra_action" plus its own arguments, the shape
     * buildIntentWithArgs carries as "extra_datas".
     */
    public static Bundle openAppArgs() {
        Bundle bundle = new Bundle();
        bundle.putString("extra_action", "action_open_app");
        return bundle;
    }

    public static Bundle openActivityArgs(String url) {
        Bundle bundle = new Bundle();
        bundle.putString("extra_action", "action_open_activity");
        bundle.putString("action_open_activity_url", url);
        return bundle;
    }

    public static Bundle openSvHomeArgs() {
        Bundle bundle = new Bundle();
        bundle.putString("extra_action", "action_open_sv_home");
        return bundle;
    }

    public static Bundle openMessageArgs() {
        Bundle bundle = new Bundle();
        bundle.putString("extra_action", "action_open_message");
        return bundle;
    }

    public static Bundle openSvTopicArgs(String id) {
        Bundle bundle = new Bundle();
        bundle.putString("extra_action", "action_open_sv_topic");
        bundle.putString("key_sv_topic_id", id);
        return bundle;
    }

    /**
     * fromSign is mapped to a source code: "1" gives 112, "2" gives 113, "114" gives 120, and
     * "115" or "116" gives 119. Any other number passes through unchanged, so "130" stays 130,
     * while null or non-numeric text keeps the default 112.
     */
    public static Bundle openSvPlayerArgs(String vid, String gifPath, String shareLink, String fromSign) {
        int from = 112;
        try {
            from = Integer.parseInt(fromSign);
            if (from == 1) {
                from = 112;
            } else if (from == 2) {
                from = 113;
            } else if (from == 114) {
                from = 120;
            } else if (from == 115 || from == 116) {
                from = 119;
            }
        } catch (Exception e) {
            // unparsable source keeps the default
        }

        Bundle bundle = new Bundle();
        bundle.putString("extra_action", "action_open_sv_player");
        bundle.putString("KEY_SV_VIDEO_ID", vid);
        bundle.putString("KEY_SV_VIDEO_GIF", gifPath);
        bundle.putString("KEY_SV_VIDEO_LINK", shareLink);
        bundle.putInt("KEY_SV_VIDEO_FROM", from);
        return bundle;
    }

    public static Bundle openH5Args(String url) {
        Bundle bundle = new Bundle();
        bundle.putString("extra_action", "action_open_h5");
        bundle.putString("KEY_H5_URL", url);
        return bundle;
    }

    public static Bundle openCollectionArgs(int type, int cid, String title, int num, int oid) {
        Bundle bundle = new Bundle();
        bundle.putString("extra_action", "action_open_collection");
        bundle.putInt("KEY_COLLECTION_TYPE", type);
        bundle.putInt("KEY_COLLECTION_ID", cid);
        bundle.putString("KEY_COLLECTION_TITLE", title);
        bundle.putInt("KEY_COLLECTION_TOPIC_NUM", num);
        bundle.putInt("KEY_COLLECTION_SPECIAL_ID", oid);
        return bundle;
    }

    /**
     * After a login success the stored URI is routed again, unless finish() has already been
     * called on this activity.
     */
    public void onEventMainThread(EventMessage msg) {
        if (msg != null) {
            if (msg.what == EventMessage.LOGIN_SUCCESS) {
                if (!isFinishing()) {
                    handleSchemeUri();
                }
            }
        }
    }

    /**
     * Any non-null restart event closes this page, clears the image cache and then ends the whole
     * process with System.exit(0).
     */
    public void onEventMainThread(AppRestartEvent msg) {
        if (msg != null) {
            // 结束掉当前页面
            finish();

            SdkFacade.clearImageCache();
            System.exit(0);
        }
    }

    private void reportNotificationClick(Context context, String msgId) {
        StatEvents.reportEventWithValue(context, "fx3_custom_message_click", msgId);
    }

    /**
     * 检查推送点击统计
     */
    private void checkPushClick(Intent currentIntent, String msgId) {
        // Without a notification id no push click is reported, even if push extras are present.
        if (TextUtils.isEmpty(msgId)) {
            return;
        }

        if (currentIntent.hasExtra("KEY_PUSH_MSG_ID")) {
            reportPushClick(currentIntent);
        }
    }

    /**
     * Chooses the report by message type. Types "5", "101", "102" and "105" send the parcelled
     * PushMsg to UmsReporter as "fx_push_click". Types "110", "111" and "112" send p1 = message id
     * and p2 through StatEvents, and any other type reports nothing.
     */
    private void reportPushClick(Intent currentIntent) {
        String msgId = currentIntent.getStringExtra("KEY_PUSH_MSG_ID");
        String msgType = currentIntent.getStringExtra("KEY_PUSH_MSG_TYPE");
        String pushType = currentIntent.getStringExtra("KEY_PUSH_MSG_PUSH_TYPE");
        String pushReportType = currentIntent.getStringExtra("KEY_PUSH_MSG_REPORT_TYPE");
        if ("5".equals(msgType) || "102".equals(msgType) || "101".equals(msgType) || "105".equals(msgType)) {
            PushMsg message = currentIntent.getParcelableExtra("KEY_PUSH_MSG_ENTITY");
            UmsReporter.reportEvent("fx_push_click", message);
        } else if ("110".equals(msgType) || "111".equals(msgType) || "112".equals(msgType)) {
            HashMap<String, String> params = new HashMap<>();

            params.put("p1", msgId);
            // For "112", p2 is the report type extra instead of the message type: type "111" gives
            // p2 "111", while type "112" with report type "7" gives p2 "7".
            params.put("p2", !"112".equals(msgType) ? msgType : pushReportType);

            // Push type "2" selects the operate-push event name; any other value, null included,
            // selects the plain one.
            if (TextUtils.equals(pushType, "2")) {
                StatEvents.reportEventWithParams(this, "fx_shortvideo_operate_push_click", params);
            } else {
                StatEvents.reportEventWithParams(this, "fx_shortvideo_push_click", params);
            }
        }
    }
}
