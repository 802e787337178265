/*
 * Fetches the scrips sent to a wish one page at a time with a GET to the wish-scrip config
 * address. It passes the caller's position, the page number, and the wish's media id and type.
 */
package com.zaltatro.collegeshortvideo.module.wish.protocol;

import android.content.Context;


import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxConfigKeys;

/**
 * 小纸条列表
 */
public class WishNearbyListProtocol extends BaseWishProtocol {

    public WishNearbyListProtocol(Context context) {
        super(context);
    }

    /**
     * One page of the scrips sent to a wish, nearest first.
     */
    public void fetchNearby(double latitude, double longitude, int page, String mediaId, String mediaType,
                            ResponseCallback callback) {
        // The page size is fixed at 20, so callers change only the page number to read further.
        requestGet(getUrl(), commonParams("lat", latitude, "lon", longitude, "page", page,
                "pagesize", 20, "media_id", mediaId, "media_type", mediaType), callback);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return FxConfigKeys.shortvideoWishScrip;
    }
}
