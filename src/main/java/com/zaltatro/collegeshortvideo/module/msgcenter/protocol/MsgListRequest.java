/*
 * Sends a paged list request. loadPage looks up the endpoint URL in ConfigManager under the key
 * from getConfigKey, builds JSON parameters and passes both to HttpProtocol.request with the
 * caller's callback. Session fields are added only when the user is logged in.
 */
package com.zaltatro.collegeshortvideo.module.msgcenter.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.protocol.ConfigManager;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxConfigKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.core.protocol.PagedProtocolRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgListRequest extends HttpProtocol implements PagedProtocolRequest {
    public MsgListRequest(Context context) {
        super(context);
    }

    @Override
    public void request2(boolean loadMore, int defaultPage, int defaultPageSize, final ResponseCallback responseCallback) {

    }

    public void loadPage(int page, ResponseCallback responseCallback) {
        String url = ConfigManager.getInstance().getString(getConfigKey());
        JSONObject params = new JSONObject();
        // A JSONException is only printed; the request still goes out with whatever parameters
        // were put before the failure.
        try {
            if (UserSession.isLoggedIn()) {
                params.put("userid", UserSession.getKugouId());
                params.put("token", UserSession.getToken());
            }
            // The page number is sent whether or not the user is logged in, so a logged-out
            // request carries only page.
            params.put("page", page);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        super.request(url, params, responseCallback);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return FxConfigKeys.shortvideoGusetList;
    }

    @Override
    public int requestMethod() {
        return 2;
    }
}
