/*
 * Fetches one page of a user's fans or followed accounts with a GET. The list is chosen by the
 * type given at construction and the user by idOther. getConfigKey returns null because the
 * address comes from the switch below, with the base URL turned off.
 */
package com.zaltatro.collegeshortvideo.coremodule.aboutme.request;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.shortvideo.common.base.SdkFacade;

import org.json.JSONException;
import org.json.JSONObject;

public class FollowListRequest extends HttpProtocol {

    /**
     * 0=粉丝，1=关注
     */
    private int type;

    @Override
    protected FxConfigKey getConfigKey() {
        return null;
    }

    public FollowListRequest(Context context, int type) {
        super(context);
        this.type = type;
    }

    public void loadFollowList(long idOther, int currentPage, int pagenum, ResponseCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("appid", 2899);
            params.put("version", SdkFacade.getVersionCode());
            // userid is the profile being viewed (idOther), not the logged-in user, while the
            // token is the session's own.
            params.put("userid", idOther);
            params.put("token",  UserSession.getToken());
            params.put("mid", getDeviceId());
            params.put("page", currentPage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setNeedBaseUrl(false);
        String url = null;
        // Only types 0 and 1 map to an address. Any other value leaves url null, so no request is
        // sent and the callback is never called.
        switch (type) {
            case 0:
                url = "https://api.example/v1/fans/list";
                break;
            case 1:
                url = "https://api.example/v1/attention/list";
                break;
        }
        if (!TextUtils.isEmpty(url)) {
            super.requestGet(url, params, callback);
        }
    }
}
