package com.zaltatro.shortvideoapp.module.msgcenter.entity;

import android.text.TextUtils;

import com.google.gson.Gson;

/**
 * The body of a system message: what it points at (an audio, a video, a user, a web page, an
 * activity or a topic) and the result of the review it reports.
 */
public class SystemMsgBody {

    public String audio_id;
    public int audio_source;
    public int result;
    public String video_id;
    public long userid;
    public String url;
    public int activity_id;
    public String topic_id;

    /**
     * The body as the server sent it, kept as JSON text in the database.
     */
    public transient String jsonString;

    public String getJsonString() {
        if (!TextUtils.isEmpty(jsonString)) {
            return jsonString;
        }
        return new Gson().toJson(this);
    }

    /**
     * The body read back from jsonString, or null when it is empty or no JSON.
     */
    public SystemMsgBody parse() {
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }
        try {
            SystemMsgBody body = new Gson().fromJson(jsonString, SystemMsgBody.class);
            if (body != null) {
                body.jsonString = jsonString;
            }
            return body;
        } catch (Exception e) {
            return null;
        }
    }
}
