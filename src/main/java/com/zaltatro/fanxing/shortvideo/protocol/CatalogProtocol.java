/*
 * Fetches the catalog list from a fixed absolute URL with no query parameters. The caller decides
 * whether a cached copy may be used.
 */
package com.zaltatro.fanxing.shortvideo.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxConfigKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;

/**
 * 栏目信息接口
 *
 */
public class CatalogProtocol extends HttpProtocol {
    public CatalogProtocol(Context context) {
        super(context);
    }

    /**
     * fromCache is passed straight through as requestGet's first argument.
     */
    public void requestCatalogs(boolean fromCache, ResponseCallback callback) {
        setNeedBaseUrl(false);
        super.requestGet(fromCache, "http://portal.example/mfx-shortvideo/video/catalogs", null, callback);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return FxConfigKeys.shortvideoVideoCatalogs;
    }
}
