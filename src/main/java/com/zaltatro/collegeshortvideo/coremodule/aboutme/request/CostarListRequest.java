/*
 * Posts a paged request for the co-star message list. loadCostarList packs the page number and
 * page size into a JSON body, turns off the base URL and posts to a fixed absolute address instead
 * of the configured one.
 */
package com.zaltatro.collegeshortvideo.coremodule.aboutme.request;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxConfigKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;

import org.json.JSONException;
import org.json.JSONObject;

public class CostarListRequest extends HttpProtocol {
    public CostarListRequest(Context context) {
        super(context);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return FxConfigKeys.shortvideoMsgCostarList;
    }

    public void loadCostarList(int currentPage, int pagenum, ResponseCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("page", currentPage);
            // The page size goes out as a string while page stays a number, so the two fields
            // differ in JSON type.
            params.put("size", "" + pagenum);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setNeedBaseUrl(false);
        super.requestPost(false, "http://show.example/mfx-shortvideo/msg/costar/list", params, callback);
    }


}
