/*
 * Posts a like or unlike for one comment; it sends the same fields as a delete, to a different
 * configured address.
 */
package com.zaltatro.collegeshortvideo.module.player.comment;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;

/**
 * 点赞或取消点赞评论
 */
public class LikeCommentApi extends BaseCommentApi {
    private static final FxConfigKey KEY = new FxConfigKey("shortvideo.video.comment.like");

    public LikeCommentApi(Context context) {
        super(context);
    }

    public void likeComment(String videoId, String commentId, ResponseCallback callback) {
        // No field says like or unlike, so this request does not choose which one happens.
        post(commonParams("childrenid", videoId, "tid", commentId), callback);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return KEY;
    }
}
