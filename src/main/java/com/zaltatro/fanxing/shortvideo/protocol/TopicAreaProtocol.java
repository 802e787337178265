/*
 * Fetches topic area data from a fixed absolute URL with no parameters. The refresh flag is
 * inverted into requestGet's cache argument.
 */
package com.zaltatro.fanxing.shortvideo.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxConfigKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;

/**
 * 话题信息接口
 *
 */
public class TopicAreaProtocol extends HttpProtocol {
    public TopicAreaProtocol(Context context) {
        super(context);
    }

    /**
     * Calling requestTopicArea(true, cb) passes fromCache false and so asks for no cached copy.
     */
    public void requestTopicArea(boolean refresh, ResponseCallback callback) {
        setNeedBaseUrl(false);
        super.requestGet(!refresh, "http://portal.example/mfx-shortvideo/video/topic/area", null, callback);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return FxConfigKeys.shortvideoVideoTopicArea;
    }
}
