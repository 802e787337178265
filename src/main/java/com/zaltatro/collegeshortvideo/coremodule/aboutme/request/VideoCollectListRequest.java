/*
 * Fetches a user's collected-video list with a GET to one of two fixed addresses chosen by state.
 * A state of 1 selects the logged-in user's private list and 0 selects another user's public list.
 */
package com.zaltatro.collegeshortvideo.coremodule.aboutme.request;

import android.content.Context;

import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.shortvideo.common.base.SdkFacade;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoCollectListRequest extends HttpProtocol {
    public VideoCollectListRequest(Context context) {
        super(context);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return null;
    }

    public void loadCollectList(long idOther, String videoId, int state,  ResponseCallback callback) {
        JSONObject params = new JSONObject();
        String uri = "";
        try {
            params.put("appid", 2899);
            params.put("version", SdkFacade.getVersionCode());
            params.put("mid", getDeviceId());
            params.put("video_id", videoId);
            // 私有list
            if (state == 1){
                // The private list always belongs to the session user, so idOther is ignored and
                // the token is sent. The public branch instead names the session user as looker
                // and idOther as the owner.
                params.put("token",  UserSession.getToken());
                params.put("userid", UserSession.getUserId());
                uri = "https://api.example/v1/collect/video/list/private";
            }else if (state == 0){
                params.put("looker", UserSession.getUserId());
                params.put("userid", idOther);
                uri = "https://api.example/v1/collect/video/list/public";
            }
            // This call sits inside the try after the puts, so it is skipped if any put throws.
            setNeedBaseUrl(false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // For any state other than 0 or 1 the uri stays empty, and the GET is still issued with
        // it.
        super.requestGet(uri, params, callback);
    }
}
