/*
 * Posts a request to delete a comment, which is identified by its video id and comment id.
 */
package com.zaltatro.collegeshortvideo.module.player.comment;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;

/**
 * 删除评论
 */
public class DeleteCommentApi extends BaseCommentApi {
    private static final FxConfigKey KEY = new FxConfigKey("shortvideo.video.comment.delete");

    public DeleteCommentApi(Context context) {
        super(context);
    }

    public void deleteComment(String videoId, String commentId, ResponseCallback callback) {
        // The comment id travels as tid and the video id as childrenid, as in the like call.
        post(commonParams("childrenid", videoId, "tid", commentId), callback);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return KEY;
    }
}
