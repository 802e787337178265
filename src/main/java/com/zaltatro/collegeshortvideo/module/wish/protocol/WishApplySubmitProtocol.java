/*
 * Sends a new scrip to the owner of a wish with a POST to the address of the scrip-save config
 * key. It carries the owner's id, the wish's media id and type, the text, and the sender's
 * latitude and longitude.
 */
package com.zaltatro.collegeshortvideo.module.wish.protocol;

import android.content.Context;


import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxConfigKeys;

/**
 * 发送小纸条
 */
public class WishApplySubmitProtocol extends BaseWishProtocol {

    public WishApplySubmitProtocol(Context context) {
        super(context);
    }

    /**
     * Sends a scrip to the wish of targetUid.
     */
    public void submitApply(String targetUid, String mediaId, String mediaType, String content,
                            double latitude, double longitude, ResponseCallback callback) {
        // Keys and values alternate in the argument list; latitude and longitude go in as doubles
        // next to the string fields.
        requestPost(getUrl(), commonParams("target_userid", targetUid, "media_id", mediaId,
                "media_type", mediaType, "content", content, "lat", latitude, "lon", longitude), callback);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return FxConfigKeys.shortvideoScripSave;
    }
}
