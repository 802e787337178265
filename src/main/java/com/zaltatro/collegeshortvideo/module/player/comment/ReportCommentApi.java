/*
 * Posts a comment report, taking its address key from FxConfigKeys instead of building one here.
 */
package com.zaltatro.collegeshortvideo.module.player.comment;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxConfigKeys;

/**
 * 上报一条评论：type 为评论类型，replyId 为所回复的评论，0 表示不是回复
 */
public class ReportCommentApi extends BaseCommentApi {
    private static final FxConfigKey KEY = FxConfigKeys.shortvideoVideoCommentReport;

    public ReportCommentApi(Context context) {
        super(context);
    }

    public void reportComment(String videoId, String content, int type, long replyId, ResponseCallback callback) {
        // Unlike the other comment calls, this one sends the video as video_id and the reply as
        // reply_id, passing type and replyId as numbers.
        post(commonParams("video_id", videoId, "content", content, "type", type, "reply_id", replyId),
                callback);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return KEY;
    }
}
