/*
 * Sends a vote for a video. vote stops with a short toast when no user is logged in. Otherwise it
 * reads the target address stored under its config key and appends, as query parameters, an app
 * id, the version, the session's user id and token, and the video id, gender and school. It then
 * posts an empty JSON body there, and a ProtocolResponseHandler bound to this protocol delivers
 * the response to the callback.
 */
package com.zaltatro.collegeshortvideo.module.rank.c;

import android.content.Context;
import android.widget.Toast;

import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.http.HttpHelper;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.protocol.ConfigManager;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxConfigKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.loopj.android.http.RequestParams;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class RankVoteProtocol extends HttpProtocol {
    private Context appContext;
    public RankVoteProtocol(Context context) {
        super(context);
        this.appContext = context;
    }

    public void vote(String school,int gender, String videoId, ResponseCallback callback) {
        // On this path the callback is never called, so callers get no response at all.
        if (!UserSession.isLoggedIn()) {
            ToastUtils.makeToast(appContext, "请先登录", Toast.LENGTH_SHORT).show();
            return;
        }
        /*url参数*/
        String requestUrl = ConfigManager.getInstance().getString(getConfigKey());
        RequestParams requestParams = new RequestParams();
        requestParams.put("appid", 2899);
        requestParams.put("version", getVersion());
        requestParams.put("userid", UserSession.getUserId());
        requestParams.put("token", UserSession.getToken());

        requestParams.put("video_id", videoId);
        requestParams.put("gender",gender);
        requestParams.put("school",school);
        // All vote data travels in the query string; RequestParams.toString() gives the encoded
        // key=value pairs joined by "&".
        requestUrl += "?" +requestParams.toString();
        /*post请求*/
        HttpEntity httpEntity = null;
        JSONObject jsonObject = new JSONObject();
        // The posted body is just "{}".
        String params = jsonObject.toString();
        try {
            httpEntity =  new StringEntity(params, "UTF-8");
        } catch (Exception e) {
            // If building the entity fails, httpEntity stays null and that null is what gets
            // posted.
            e.printStackTrace();
        }
        ProtocolResponseHandler han = new ProtocolResponseHandler(null, false, requestUrl, callback, this);
        han.setUseStatusForParse(false);
        HttpHelper.postEntityDefault(appContext, requestUrl, httpEntity, han);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return FxConfigKeys.shortvideoGodVideoSave;
    }

    @Override
    public int requestMethod() {
        return 4;
    }
}
