/*
 * Passes a scrip with a POST to the address of the scrip-pass config key. The request carries the
 * wish's media id and type and the id of the user whose scrip is passed; the parameters and the
 * address both come from the inherited helpers.
 */
package com.zaltatro.collegeshortvideo.module.wish.protocol;

import android.content.Context;


import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxConfigKeys;

/**
 * 通过小纸条
 */
public class WishApplyQueryProtocol extends BaseWishProtocol {

    public WishApplyQueryProtocol(Context context) {
        super(context);
    }

    /**
     * Passes the scrip that applyUid sent to the wish.
     */
    public void queryApply(String mediaId, String mediaType, String applyUid, ResponseCallback callback) {
        requestPost(getUrl(), commonParams("media_id", mediaId, "media_type", mediaType,
                "apply_userid", applyUid), callback);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return FxConfigKeys.shortvideoScripPass;
    }
}
