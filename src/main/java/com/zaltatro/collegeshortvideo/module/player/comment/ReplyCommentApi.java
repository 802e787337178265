/*
 * Posts a reply to a comment, sending the content and extra data together with the ids that place
 * the reply in a thread.
 */
package com.zaltatro.collegeshortvideo.module.player.comment;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;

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
        // replyId goes as pid and the thread's top comment as tid, the same tid field that the
        // delete and like calls use for the comment itself.
        post(commonParams("childrenid", videoId, "content", content, "ext", extData, "pid", replyId,
                "tid", commentId), callback);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return KEY;
    }
}
