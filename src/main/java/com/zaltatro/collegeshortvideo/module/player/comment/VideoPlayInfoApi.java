/*
 * Fetches the latest play info for a video with a GET request, passing the video id as a
 * parameter; getConfigKey gives the base class this request's config key.
 */
package com.zaltatro.collegeshortvideo.module.player.comment;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;

/**
 * 播放页拉取视频最新信息，data 为视频数组
 */
public class VideoPlayInfoApi extends BaseCommentApi {
    private static final FxConfigKey KEY = new FxConfigKey("shortvideo.video.play.info");

    public VideoPlayInfoApi(Context context) {
        super(context);
    }

    public void getPlayInfo(String videoId, ResponseCallback callback) {
        // One id is sent, under the plural key video_ids.
        requestGet(getUrl(), commonParams("video_ids", videoId), callback);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return KEY;
    }
}
