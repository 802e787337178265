/*
 * Looks up the scrip one user sent to a wish with a GET to the address of the scrip-simple config
 * key. It sends the caller's latitude and longitude, the wish's media id and type, and that user's
 * id as apply_userid, all through the inherited commonParams and getUrl.
 */
package com.zaltatro.collegeshortvideo.module.wish.protocol;

import android.content.Context;


import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxConfigKeys;

/**
 * 某个用户发给心愿的小纸条
 */
public class WishApplyNearbyProtocol extends BaseWishProtocol {

    public WishApplyNearbyProtocol(Context context) {
        super(context);
    }

    /**
     * The scrip one user sent to a wish.
     */
    public void queryApplyNearby(double latitude, double longitude, String mediaId, String mediaType,
                                 String targetUid, ResponseCallback callback) {
        requestGet(getUrl(), commonParams("lat", latitude, "lon", longitude, "media_id", mediaId,
                "media_type", mediaType, "apply_userid", targetUid), callback);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return FxConfigKeys.shortvideoWishScripSimple;
    }
}
