/*
 * Starts the app's own launcher activity, optionally carrying a Bundle that tells the home screen
 * what to open. launchHome builds and fires the intent, and every other method fills a Bundle
 * whose "extra_action" names the target before calling launchHome. The two record methods pack
 * their arguments into a JSON string under "KEY_JSON" rather than using separate keys.
 */
package com.zaltatro.fanxing.core.common.liveroom;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONObject;

public class LiveRoomLauncher {

    /**
     * Uses the package's launch intent with FLAG_ACTIVITY_CLEAR_TOP. The bundle goes under
     * "extra_datas", and the action is replaced only when a bundle is given, so a null bundle
     * yields a plain app launch. Any failure is swallowed and nothing starts, including a null
     * launch intent that makes addFlags throw.
     */
    public static void launchHome(Context context, Bundle bundle) {
        try {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            if (bundle != null) {
                intent.putExtra("extra_datas", bundle);
                intent.setAction("com.zaltatro.fanxing.ACTION_HOME_PAGE");
            }

            context.startActivity(intent);
        } catch (Exception e) {

        }
    }

    public static void jumpToPage(Context context, String url) {
        Bundle bundle = new Bundle();
        // The url travels under "KEY_JSON", the key the record methods use for their JSON.
        bundle.putString("KEY_JSON", url);
        bundle.putString("extra_action", "action_jump_page");

        launchHome(context, bundle);
    }

    public static void openShortVideoPlayer(Context context, String vid, String gifPath, String shareLink) {
        Bundle bundle = new Bundle();
        bundle.putString("extra_action", "action_open_sv_player");
        // The source is fixed at 109 here, whereas FxCoreLiveActivity.openSvPlayerArgs derives it
        // from a sign.
        bundle.putInt("KEY_SV_VIDEO_FROM", 109);
        bundle.putString("KEY_SV_VIDEO_ID", vid);
        bundle.putString("KEY_SV_VIDEO_GIF", gifPath);
        bundle.putString("KEY_SV_VIDEO_LINK", shareLink);
        launchHome(context, bundle);
    }

    public static void openShortVideoTopic(Context context, String id) {
        Bundle bundle = new Bundle();
        bundle.putString("extra_action", "action_open_sv_topic");
        bundle.putString("key_sv_topic_id", id);
        launchHome(context, bundle);
    }

    public static void openShortVideoAudio(Context context, String audioId, String fileHash, String userAudioId) {
        Bundle bundle = new Bundle();
        bundle.putString("extra_action", "action_open_sv_audio_type");
        bundle.putString("KEY_SV_AUDIO_ID", audioId);
        bundle.putString("KEY_SV_AUDIO_HASH", fileHash);
        bundle.putString("KEY_SV_USER_AUDIO_ID", userAudioId);
        launchHome(context, bundle);
    }

    /**
     * Null or empty strings are written as "" so every key is present; for example, type "1" with
     * no audioId yields "type":"1" and "audioId":"" alongside "fromH5":true. If building the JSON
     * fails, "KEY_JSON" carries "".
     */
    public static void openShortVideoRecord(Context context, String type, String audioId, String fileHash, String topicId, String topicTitle, boolean showTip) {
        Bundle bundle = new Bundle();
        String result = "";
        try {
            JSONObject record = new JSONObject();
            record.put("type", TextUtils.isEmpty(type) ? "" : type);
            record.put("audioId", TextUtils.isEmpty(audioId) ? "" : audioId);
            record.put("fileHash", TextUtils.isEmpty(fileHash) ? "" : fileHash);
            record.put("topicId", TextUtils.isEmpty(topicId) ? "" : topicId);
            record.put("title", TextUtils.isEmpty(topicTitle) ? "" : topicTitle);
            record.put("fromH5", showTip);
            result = record.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        bundle.putString("KEY_JSON", result);
        bundle.putString("extra_action", "action_open_sv_rec");

        launchHome(context, bundle);
    }

    /**
     * Shares the "action_open_sv_rec" action with openShortVideoRecord and differs only in the
     * JSON keys: song fields plus "loginParam", which holds params.
     */
    public static void openSongRecord(Context context, String songName, String songHash, String songId, String topicName, String topicId, String params) {
        Bundle bundle = new Bundle();
        String result = "";
        try {
            JSONObject record = new JSONObject();
            record.put("songName", TextUtils.isEmpty(songName) ? "" : songName);
            record.put("songHash", TextUtils.isEmpty(songHash) ? "" : songHash);
            record.put("songId", TextUtils.isEmpty(songId) ? "" : songId);
            record.put("topicName", TextUtils.isEmpty(topicName) ? "" : topicName);
            record.put("topicId", TextUtils.isEmpty(topicId) ? "" : topicId);
            record.put("loginParam", TextUtils.isEmpty(params) ? "" : params);
            result = record.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        bundle.putString("KEY_JSON", result);
        bundle.putString("extra_action", "action_open_sv_rec");

        launchHome(context, bundle);
    }
}
