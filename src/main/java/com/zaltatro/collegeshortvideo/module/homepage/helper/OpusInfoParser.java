/*
 * Turns server JSON into lists of OpusInfo. parseOpusList takes a raw string, pulls out its "data"
 * array and passes it to parseOpusArray. The three array parsers share the same loop, skip any
 * element that is not a JSON object, and always return a non-null list, but each maps elements
 * differently: parseOpusArray maps fields inline, parseOpusArrayLenient uses parseOpusInfo, which
 * reads extra fields, and parseOpusArrayNullable uses parseOpusInfoNullable, which reads fewer.
 * Each array parser ends by passing a non-empty input's result to logOpusList, which prints only
 * in debug builds.
 */
package com.zaltatro.collegeshortvideo.module.homepage.helper;

import com.zaltatro.collegeshortvideo.module.player.entity.OpusInfo;
import com.zaltatro.shortvideo.common.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpusInfoParser {

    private static final String TAG = "OpusInfo";

    /**
     * Never returns null. Text that does not parse, a missing "data" key, or a "data" value that
     * is not an array all leave jsonArray null, and parseOpusArray then returns an empty list.
     */
    public static List<OpusInfo> parseOpusList(String strJson) {
        JSONObject jsonObject;
        JSONArray jsonArray = null;
        List<OpusInfo> data;

        // A null string returns an empty list at once, before any parsing.
        if (null == strJson) return new ArrayList<>();

        try {
            jsonObject = new JSONObject(strJson);
            jsonArray = jsonObject.optJSONArray("data");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        data = parseOpusArray(jsonArray);
        return data;
    }

    public static List<OpusInfo> parseOpusArray(JSONArray jsonArray) {
        final List<OpusInfo> data;
        // A null or empty array gives a new, mutable empty list, and logging is skipped.
        if (null == jsonArray || 0 == jsonArray.length()) {
            data = new ArrayList<>();
        } else {
            int len = jsonArray.length();
            // Sized to len, but the list can end up shorter because failing elements are dropped.
            data = new ArrayList<>(len);
            for (int i = 0; i < len; i++) {
                try {
                    // getJSONObject throws JSONException when the element is not an object, for
                    // example a number or JSON null. That element is skipped and the loop goes on,
                    // so output positions may not line up with input positions.
                    JSONObject objChild = jsonArray.getJSONObject(i);
                    OpusInfo item = new OpusInfo();
                    item.id = objChild.optString("video_id");// 视频 id
                    item.title = objChild.optString("video_title");// 视频标题
                    item.video_desc = objChild.optString("video_desc");
                    item.filename = objChild.optString("video_hash");// 视频hashcode
                    item.list_cover = objChild.optString("video_bss_img");// 封面
                    item.gif_cover = objChild.optString("video_bss_gif");// 封面gif
                    // optInt gives 0 when the key is missing and also converts numeric strings, so
                    // "15" becomes 15.
                    item.video_duration = objChild.optInt("video_timelength");// 视频时长
                    item.video_filesize = objChild.optInt("video_filesize");// 视频文件大小
                    item.add_time = objChild.optString("add_time");// 视频添加时间
                    item.user_id = objChild.optInt("userid");// 用户id
                    // kugou_id mirrors user_id, narrowed with an int cast.
                    item.kugou_id = (int) item.user_id;
                    item.nick_name = objChild.optString("nickname");// 昵称
                    item.img = objChild.optString("pic");// 头像
                    item.link = objChild.optString("url");// 播放路径
                    item.link_backup = objChild.optString("backup_url");/* 备用播放路径 */
                    item.mark_link = objChild.optString("mark_link");// 带水印的下载路径
                    item.is_first = objChild.optInt("is_first");
                    item.is_follow = objChild.optInt("is_follow");// 是否关注
                    item.follow_id = objChild.optString("follow_id");
                    item.is_like = objChild.optInt("love");// 是否喜欢
                    item.audio_id = objChild.optString("audio_id");// 音频id
                    item.audio_source = objChild.optInt("audio_source");// 音频来源
                    item.audio_type = objChild.optInt("audio_type");
                    item.song = objChild.optString("audio_name");// 音频名字
                    item.song_cover = objChild.optString("audio_img");// 音频封面
                    item.audio_uid = objChild.optString("audio_userid");// 音频创建者id
                    item.audio_nickname = objChild.optString("audio_nickname");// 音频创建者昵称
                    item.followOffset = objChild.optInt("offset");// 偏移值
                    item.master_status = objChild.optInt("master_status");
                    item.likes = objChild.optInt("likes", 0);// 喜欢数
                    item.views = objChild.optInt("views");// 观看数
                    item.comments = objChild.optInt("comment");// 评论数
                    item.forwards = objChild.optInt("forward");// 转发数
                    item.distance = objChild.optString("distance");// 距离
                    item.is_comment = objChild.optInt("is_comment");

                    item.relation = objChild.optString("relation");//用户关系
                    item.locationName = objChild.optString("area_name");//位置
                    item.college_name = objChild.optString("school");//学校名

                    item.topic_id = objChild.optString("topic_id");
                    item.topic_title = objChild.optString("topic_title");

                    item.numbers = objChild.optInt("numbers");
                    item.votes = objChild.optInt("votes");
                    item.ranking = objChild.optString("ranking");

                    // The "广州" fallback applies only when the key is missing; a JSON null becomes
                    // the string "null".
                    item.city = objChild.optString("city", "广州");
                    // True only when is_pk equals 1; 0, 2 or a missing key give false.
                    item.is_PK = objChild.optInt("is_pk") == 1;
                    // Defaults to 1 when missing, unlike most int fields here, which default to 0.
                    item.status = objChild.optInt("status", 1);
                    item.setTopic_id(objChild.optString("topic_id"));
                    item.setTopic_title(objChild.optString("topic_title"));

                    item.is_demo = objChild.optInt("is_demo", 0);
                    item.is_nicevideo = objChild.optInt("is_nicevideo");
                    data.add(item);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Only the items that parsed successfully are logged.
            logOpusList(data);
        }
        return data;
    }

    /**
     * Follows the same contract as parseOpusArray: null or empty input gives an empty list, and
     * non-object elements are skipped. Each object, however, is mapped by parseOpusInfo, which
     * stores "status" in status_v2 and also reads heyan_count, the god and month_god fields, and
     * video_type.
     */
    public static List<OpusInfo> parseOpusArrayLenient(JSONArray jsonArray) {
        final List<OpusInfo> data;
        if (null == jsonArray || 0 == jsonArray.length()) {
            data = new ArrayList<>();
        } else {
            int len = jsonArray.length();
            data = new ArrayList<>(len);

            for (int i = 0; i < len; i++) {
                try {
                    JSONObject objChild = jsonArray.getJSONObject(i);
                    // parseOpusInfo throws no checked exception, so only getJSONObject can send
                    // control to the catch.
                    OpusInfo item = parseOpusInfo(objChild);

                    data.add(item);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            logOpusList(data);
        }
        return data;
    }

    /**
     * Has no null check, so a null argument throws NullPointerException on the first optString.
     * Every key is read with a default, so a missing key never throws.
     */
    public static OpusInfo parseOpusInfo(JSONObject objChild) {
        OpusInfo item = new OpusInfo();
        item.id = objChild.optString("video_id");// 视频 id
        item.title = objChild.optString("video_title");// 视频标题
        item.video_desc = objChild.optString("video_desc");
        item.filename = objChild.optString("video_hash");// 视频hashcode
        item.list_cover = objChild.optString("video_bss_img");// 封面
        item.gif_cover = objChild.optString("video_bss_gif");// 封面gif
        item.video_duration = objChild.optInt("video_timelength");// 视频时长
        item.video_filesize = objChild.optInt("video_filesize");// 视频文件大小
        item.add_time = objChild.optString("add_time");// 视频添加时间
        item.user_id = objChild.optInt("userid");// 用户id
        item.kugou_id = (int) item.user_id;
        item.nick_name = objChild.optString("nickname");// 昵称
        item.img = objChild.optString("pic");// 头像
        item.link = objChild.optString("url");// 播放路径
        item.link_backup = objChild.optString("backup_url");// 备用播放路径
        item.mark_link = objChild.optString("mark_link");// 带水印的下载路径
        item.is_first = objChild.optInt("is_first");
        item.is_follow = objChild.optInt("is_follow");// 是否关注
        item.follow_id = objChild.optString("follow_id");
        item.is_like = objChild.optInt("love");// 是否喜欢
        item.audio_id = objChild.optString("audio_id");// 音频id
        item.audio_source = objChild.optInt("audio_source");// 音频来源
        item.audio_type = objChild.optInt("audio_type");
        item.song = objChild.optString("audio_name");// 音频名字
        item.song_cover = objChild.optString("audio_img");// 音频封面
        item.audio_uid = objChild.optString("audio_userid");// 音频创建者id
        item.audio_nickname = objChild.optString("audio_nickname");// 音频创建者昵称
        item.followOffset = objChild.optInt("offset");// 偏移值
        item.master_status = objChild.optInt("master_status");
        item.relation = objChild.optString("relation");// 用户关系
        item.likes = objChild.optInt("likes", 0);// 喜欢数
        item.views = objChild.optInt("views");// 观看数
        item.comments = objChild.optInt("comment");// 评论数
        item.forwards = objChild.optInt("forward");// 转发数
        // heyan_count is read here and in parseOpusInfoNullable, but not in parseOpusArray.
        item.heyan_count = objChild.optInt("heyan_count");// 合演数
        item.distance = objChild.optString("distance");// 距离
        item.is_comment = objChild.optInt("is_comment");

        item.locationName = objChild.optString("area_name");// 位置
        item.college_name = objChild.optString("school");// 学校名

        item.topic_id = objChild.optString("topic_id");
        item.topic_title = objChild.optString("topic_title");

        item.numbers = objChild.optInt("numbers");
        item.votes = objChild.optInt("votes");
        item.ranking = objChild.optString("ranking");

        item.city = objChild.optString("city", "广州");
        item.is_PK = objChild.optInt("is_pk") == 1;
        // Writes "status" (default 1 when missing) into status_v2; the status field itself is not
        // assigned in this method.
        item.status_v2 = objChild.optInt("status", 1);
        // Missing god_video, god_gender and god_votes keys pass 0 to the setters.
        item.setGod_video(objChild.optInt("god_video"));
        item.setGod_gender(objChild.optInt("god_gender"));
        item.setGod_votes(objChild.optInt("god_votes"));

        item.month_god_video = objChild.optInt("month_god_video");
        item.month_god_votes = objChild.optInt("month_god_votes");

        item.setTopic_id(objChild.optString("topic_id"));
        item.setTopic_title(objChild.optString("topic_title"));

        item.is_demo = objChild.optInt("is_demo", 0);
        item.is_nicevideo = objChild.optInt("is_nicevideo");
        // Of the four mapping paths, only this one reads video_type.
        item.video_type = objChild.optInt("video_type");
        return item;
    }

    /**
     * Same loop as the other array parsers, but each object goes through parseOpusInfoNullable,
     * and an item is added only when the result is non-null.
     */
    public static List<OpusInfo> parseOpusArrayNullable(JSONArray jsonArray) {
        final List<OpusInfo> data;
        if (null == jsonArray || 0 == jsonArray.length()) {
            data = new ArrayList<>();
        } else {
            int len = jsonArray.length();
            data = new ArrayList<>(len);

            for (int i = 0; i < len; i++) {
                try {

                    JSONObject objChild = jsonArray.getJSONObject(i);
                    OpusInfo item = parseOpusInfoNullable(objChild);
                    if (null != item)
                        data.add(item);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            logOpusList(data);
        }
        return data;
    }

    /**
     * Returns null for null input. Otherwise it fills a smaller set of fields than parseOpusInfo:
     * description, hash, add time, backup and watermark links, follow and audio data, city, PK
     * flag, ranking and the god fields are left at whatever OpusInfo's defaults are.
     */
    public static OpusInfo parseOpusInfoNullable(JSONObject objChild) {
        if (null == objChild) return null;

        OpusInfo item = new OpusInfo();
        item.id = objChild.optString("video_id");// 视频 id
        item.title = objChild.optString("video_title");// 视频标题
        item.list_cover = objChild.optString("video_bss_img");// 封面
        item.gif_cover = objChild.optString("video_bss_gif");// 封面gif
        item.user_id = objChild.optInt("userid");// 用户id
        item.kugou_id = (int) item.user_id;
        item.nick_name = objChild.optString("nickname");// 昵称
        item.img = objChild.optString("pic");// 头像
        item.is_first = objChild.optInt("is_first");
        item.likes = objChild.optInt("likes", 0);// 喜欢数
        item.views = objChild.optInt("views");// 观看数
        item.comments = objChild.optInt("comment");// 评论数
        item.forwards = objChild.optInt("forward");// 转发数
        item.heyan_count = objChild.optInt("heyan_count");// 合演数
        item.distance = objChild.optString("distance");// 距离
        item.locationName = objChild.optString("area_name");// 位置
        item.followOffset = objChild.optInt("offset");// 偏移值
        item.college_name = objChild.optString("school");// 学校名
        item.master_status = objChild.optInt("master_status");
        item.is_like = objChild.optInt("love");// 是否喜欢
        // Here the "status" value, defaulting to 1, goes into status rather than status_v2.
        item.status = objChild.optInt("status", 1);
        item.setTopic_id(objChild.optString("topic_id"));
        item.setTopic_title(objChild.optString("topic_title"));

        item.is_demo = objChild.optInt("is_demo", 0);
        item.is_nicevideo = objChild.optInt("is_nicevideo");
        item.relation = objChild.optString("relation");// 用户关系
        item.video_duration = objChild.optInt("video_timelength");// 视频时长
        item.video_filesize = objChild.optInt("video_filesize");// 视频文件大小
        item.link = objChild.optString("url");// 播放路径

        return item;
    }

    /**
     * Does nothing unless DebugLog.isDebug is set. The list itself must be non-null because the
     * for-each would throw on it, but null items inside it are skipped.
     */
    public static void logOpusList(List<OpusInfo> data) {
        if (!DebugLog.isDebug) return;

        for (OpusInfo item : data) {
            if (null == item) continue;

            // Builds one line per item from a fixed subset of fields; any other field is not shown
            // in the log.
            String strLog = "OpusInfo{" +
                    "id='" + item.id + '\'' +
                    ", likes=" + item.likes +
                    ", views=" + item.views +
                    ", user_id=" + item.user_id +
                    ", nick_name='" + item.nick_name + '\'' +
                    ", gif='" + item.gif + '\'' +
                    ", list_cover='" + item.list_cover + '\'' +
                    ", title='" + item.title + '\'' +
                    ", audio_id='" + item.audio_id + '\'' +
                    ", audio_source='" + item.audio_source + '\'' +
                    ", audio_type='" + item.audio_type + '\'' +
                    '}';
            if (DebugLog.isDebug) DebugLog.infoTag(TAG, strLog);
        }
    }
}
