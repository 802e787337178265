/*
 * Fetches by GET extra information about one media item, from the address configured under KEY.
 */
package com.zaltatro.collegeshortvideo.module.player.comment;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;

/**
 * 作品附带信息（心愿等），mediaType 1 为视频
 */
public class MediaInfoApi extends BaseCommentApi {
    private static final FxConfigKey KEY = new FxConfigKey("shortvideo.media.info");

    public MediaInfoApi(Context context) {
        super(context);
    }

    /**
     * Sent as media_id and media_type, not as childrenid like the comment calls.
     */
    public void requestMediaInfo(String mediaId, String mediaType, ResponseCallback callback) {
        get(commonParams("media_id", mediaId, "media_type", mediaType), callback);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return KEY;
    }
}
