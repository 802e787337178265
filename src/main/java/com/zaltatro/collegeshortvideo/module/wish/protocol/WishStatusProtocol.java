package com.zaltatro.collegeshortvideo.module.wish.protocol;

import android.content.Context;


import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxConfigKeys;

/**
 * 许愿标签列表
 */
public class WishStatusProtocol extends BaseWishProtocol {

    public WishStatusProtocol(Context context) {
        super(context);
    }

    /**
     * The wish label list; every label is an object of the result array.
     */
    public void queryStatus(ResponseCallback callback) {
        requestGet(getUrl(), commonParams(), callback);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return FxConfigKeys.shortvideoWishTypeV2;
    }
}
