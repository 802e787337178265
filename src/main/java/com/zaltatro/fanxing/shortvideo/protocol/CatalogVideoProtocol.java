/*
 * Requests one page of videos in a single catalog. The catalog id is fixed when the object is
 * built, and the page number and size come with each call through the paged request interface.
 */
package com.zaltatro.fanxing.shortvideo.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxConfigKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.core.protocol.PagedProtocolRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 栏目下获取视频列表接口
 *
 */
public class CatalogVideoProtocol extends HttpProtocol implements PagedProtocolRequest {
    /**
     * Sent as cid with every page request.
     */
    private int catalogId;

    public CatalogVideoProtocol(Context context, int cid) {
        super(context);
        catalogId = cid;
    }

    /**
     * isRefresh is not passed on, because the three-argument requestGet has no cache flag.
     */
    @Override
    public void request2(boolean isRefresh, int p, int pageSize, ResponseCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("page", p);
            jsonObject.put("size", pageSize);
            jsonObject.put("cid", catalogId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setNeedBaseUrl(false);
        super.requestGet("http://portal.example/mfx-shortvideo/video/catalog/list", jsonObject, callback);

    }

    @Override
    protected FxConfigKey getConfigKey() {
        return FxConfigKeys.shortvideoVideoCatalogList;
    }
}
