package com.zaltatro.fanxing.modul.setting.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxConfigKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a report on a video: who reports (0 when not signed in), the video, the reason type, the
 * text and the uploaded pictures ("," between their urls).
 */
public class ReportProtocol extends HttpProtocol {

    public ReportProtocol(Context context) {
        super(context);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return FxConfigKeys.shortvideoVideoUserReport;
    }

    public void send(long kugouId, String videoId, String content, String imgs, int type, ResponseCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("kugou_id", kugouId);
            params.put("video_id", videoId);
            params.put("content", content);
            params.put("imgs", imgs);
            params.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestPost(null, params, callback);
    }
}
