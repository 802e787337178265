/*
 * Publishes a wish for an uploaded video with a POST to the address of the wish-save config key.
 * The label id, label type and title come from the WishEntity that the publish page filled in.
 */
package com.zaltatro.collegeshortvideo.module.wish.protocol;

import android.content.Context;

import com.zaltatro.collegeshortvideo.module.wish.entity.WishEntity;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxConfigKeys;

/**
 * 发布心愿
 */
public class WishPublishProtocol extends BaseWishProtocol {

    public WishPublishProtocol(Context context) {
        super(context);
    }

    /**
     * Publishes a wish for the video just uploaded, whose id is mediaId.
     */
    public void publish(WishEntity wish, String mediaId, String mediaType, ResponseCallback callback) {
        // wish is dereferenced, so it must not be null. Its wish_options are not sent; only
        // label_id, label_type and wish_title go out.
        requestPost(getUrl(), commonParams("media_id", mediaId, "media_type", mediaType,
                "label_id", wish.label_id, "label_type", wish.label_type, "title", wish.wish_title), callback);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return FxConfigKeys.shortvideoWishSave;
    }
}
