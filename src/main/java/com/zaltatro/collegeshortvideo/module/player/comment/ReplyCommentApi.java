package com.zaltatro.collegeshortvideo.module.player.comment;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;


import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回复评论
 */
public class ReplyCommentApi extends BaseCommentApi {
    private static final FxConfigKey KEY = new FxConfigKey("shortvideo.video.comment.reply");

    public ReplyCommentApi(Context context) {
        super(context);
    }

    /**
     * replyId is the comment answered, commentId the top comment of its thread.
     */
    public void replyComment(String videoId, String content, String extData, String replyId, String commentId,
                             ResponseCallback callback) {
        JSONObject params = commonParams();
        try {
            params.put("childrenid", videoId);
            params.put("content", content);
            params.put("ext", extData);
            params.put("pid", replyId);
            params.put("tid", commentId);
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
