package com.zaltatro.collegeshortvideo.module.player.comment;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;


import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发表评论
 */
public class AddCommentApi extends BaseCommentApi {
    private static final FxConfigKey KEY = new FxConfigKey("shortvideo.video.comment.add");

    public AddCommentApi(Context context) {
        super(context);
    }

    public void addComment(String videoId, String content, String extData, ResponseCallback callback) {
        JSONObject params = commonParams();
        try {
            params.put("childrenid", videoId);
            params.put("content", content);
            params.put("ext", extData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(params, callback);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return KEY;
    }
}
