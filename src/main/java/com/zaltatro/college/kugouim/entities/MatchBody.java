package com.zaltatro.college.kugouim.entities;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A match message: the matched user (name, gender 1 male, birthday, place) and the video that
 * made the match (hash, thumb, title, duration, song). tag marks the match it came from.
 */
public class MatchBody extends MessageContent {

    public long userId;
    public String nickname = "";
    public int gender;
    public String birthday = "";
    public String province = "";
    public String city = "";
    public String songName = "";
    public String videoHash = "";
    public String thumb = "";
    public String title = "";
    public int duration;
    public String tag = "";

    public MatchBody() {
        type = 3;
    }

    public MatchBody parse(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            try {
                JSONObject json = new JSONObject(msg);
                userId = json.optLong("userid");
                nickname = json.optString("nickname");
                gender = json.optInt("gender");
                birthday = json.optString("birthday");
                province = json.optString("province");
                city = json.optString("city");
                songName = json.optString("song_name");
                videoHash = json.optString("video_hash");
                thumb = json.optString("thumb");
                title = json.optString("title");
                duration = json.optInt("duration");
                tag = json.optString("tag");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return this;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("userid", userId);
            json.put("nickname", valueOrEmpty(nickname));
            json.put("gender", gender);
            json.put("birthday", valueOrEmpty(birthday));
            json.put("province", valueOrEmpty(province));
            json.put("city", valueOrEmpty(city));
            json.put("song_name", valueOrEmpty(songName));
            json.put("video_hash", valueOrEmpty(videoHash));
            json.put("thumb", valueOrEmpty(thumb));
            json.put("title", valueOrEmpty(title));
            json.put("duration", duration);
            json.put("tag", valueOrEmpty(tag));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public String getText() {
        return "匹配视频";
    }
}
