/*
 * Runs ffprobe through FFmpegCmd on an existing file, asking for JSON output of format and
 * streams, then parses that JSON into a MediaInfo. Only the first stream of each type fills the
 * video or audio fields. Missing or unparsable numbers read as 0, and the container duration falls
 * back to the longer stream duration.
 */
package com.zaltatro.shortvideo.media.base.ffmpeg.process;

import android.text.TextUtils;

import com.zaltatro.shortvideo.media.base.ffmpeg.FFmpegCmd;
import com.zaltatro.shortvideo.media.log.SVLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;

/**
 * 用ffprobe读取媒体文件的流信息
 */
public class Ffprobe {

    public static final String TAG = Ffprobe.class.getSimpleName();

    /**
     * @return 文件不存在或读取失败时为null
     */
    public static MediaInfo getMediaInfo(String path) {
        // A missing file returns null before any native call. A null or empty path does the same.
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return null;
        }
        // -v quiet keeps ffprobe's log messages out, leaving only the JSON requested by
        // -print_format json.
        String cmd = "ffprobe -v quiet -print_format json -show_format -show_streams \"" + path + "\"";
        String json = FFmpegCmd.executeFfprobeCmd(cmd);
        // Empty or null output covers both a failed probe and native libraries that are not
        // loaded.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return parse(json);
        } catch (Exception e) {
            SVLog.e(TAG, "getMediaInfo parse error:" + e.getMessage());
            return null;
        }
    }

    /**
     * 解析 ffprobe -print_format json -show_format -show_streams 的输出
     */
    public static MediaInfo parse(String json) throws Exception {
        JSONObject root = new JSONObject(json);
        MediaInfo info = new MediaInfo();
        JSONObject format = root.optJSONObject("format");
        if (format != null) {
            // ffprobe writes durations as JSON strings, so they go through parseDouble.
            info.duration = parseDouble(format.optString("duration"));
        }
        JSONArray streams = root.optJSONArray("streams");
        if (streams != null) {
            for (int i = 0; i < streams.length(); i++) {
                JSONObject stream = streams.getJSONObject(i);
                String type = stream.optString("codec_type");
                // Since a stream is taken only while codec_name is still null, a file with two
                // video streams reports the first. A stream with no codec_name leaves the name
                // null, so a later stream of the same type overwrites its fields.
                if ("video".equals(type) && info.v_codec_name == null) {
                    info.v_codec_name = stream.optString("codec_name", null);
                    info.width = stream.optInt("width");
                    info.height = stream.optInt("height");
                    info.video_duration = parseDouble(stream.optString("duration"));
                    // avg_frame_rate is tried first. ffprobe writes "0/0" when it does not know
                    // the rate, which parseRate turns into 0 and so triggers the r_frame_rate
                    // fallback.
                    info.frame_rate = (float) parseRate(stream.optString("avg_frame_rate"));
                    if (info.frame_rate <= 0) {
                        info.frame_rate = (float) parseRate(stream.optString("r_frame_rate"));
                    }
                    JSONObject tags = stream.optJSONObject("tags");
                    if (tags != null) {
                        // The rotation comes from the stream's rotate tag. Files without the tag
                        // keep 0.
                        info.v_rotate = (float) parseDouble(tags.optString("rotate"));
                    }
                } else if ("audio".equals(type) && info.audio_codec_name == null) {
                    info.audio_codec_name = stream.optString("codec_name", null);
                    info.audio_duration = parseDouble(stream.optString("duration"));
                    // sample_rate is a string in the JSON, so it is parsed as a double and then
                    // cut to an int. Example: "44100" gives 44100.
                    info.audioSampleRate = (int) parseDouble(stream.optString("sample_rate"));
                    info.audioChannels = stream.optInt("channels");
                }
            }
        }
        // Example: no format duration, a 10.0 s video and a 10.2 s audio give a duration of 10.2.
        if (info.duration <= 0) {
            info.duration = Math.max(info.video_duration, info.audio_duration);
        }
        return info;
    }

    private static double parseDouble(String value) {
        // Null, empty and non-numeric strings all give 0, so fields that are absent never throw.
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * "30000/1001" 形式的帧率
     */
    private static double parseRate(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        // Example: "30000/1001" gives about 29.97, "25" has no slash and gives 25, and a zero or
        // unparsable denominator gives 0.
        int slash = value.indexOf('/');
        if (slash < 0) {
            return parseDouble(value);
        }
        double num = parseDouble(value.substring(0, slash));
        double den = parseDouble(value.substring(slash + 1));
        return den == 0 ? 0 : num / den;
    }
}
