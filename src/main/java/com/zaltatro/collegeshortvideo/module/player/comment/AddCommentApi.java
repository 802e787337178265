/*
 * Posts a new comment on a video to the address configured under KEY, with the common fields from
 * BaseCommentApi added.
 */
package com.zaltatro.collegeshortvideo.module.player.comment;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;

/**
 * 发表评论
 */
public class AddCommentApi extends BaseCommentApi {
    private static final FxConfigKey KEY = new FxConfigKey("shortvideo.video.comment.add");

    public AddCommentApi(Context context) {
        super(context);
    }

    public void addComment(String videoId, String content, String extData, ResponseCallback callback) {
        // The video id is sent as childrenid and extData as ext.
        post(commonParams("childrenid", videoId, "content", content, "ext", extData), callback);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return KEY;
    }
}
