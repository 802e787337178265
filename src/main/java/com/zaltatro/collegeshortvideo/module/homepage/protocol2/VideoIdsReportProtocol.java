/*
 * Posts a single video id to the configured like-query endpoint, doing the work on a background
 * executor. Auth and device parameters go in the query string, and the body is a JSON array that
 * holds the id, for example ["123"]. The response reaches the caller's callback through
 * ProtocolResponseHandler.
 */
package com.zaltatro.collegeshortvideo.module.homepage.protocol2;

import android.content.Context;

import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.http.HttpHelper;
import com.zaltatro.fanxing.core.protocol.ApiParams;
import com.zaltatro.fanxing.core.protocol.ConfigManager;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxConfigKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.loopj.android.http.RequestParams;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;

public class VideoIdsReportProtocol extends HttpProtocol {
    public VideoIdsReportProtocol(Context context) {
        super(context);
    }

    public void reportVideoIds(final String videoId, final ResponseCallback callback) {
        // The work runs on the inherited sCacheExecutor, so this method returns before the request
        // is built or sent.
        sCacheExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String defaultPath = ConfigManager.getInstance().getString(getConfigKey());

                RequestParams requestParams = new RequestParams();
                requestParams.put("appid", ApiParams.APP_ID);
                requestParams.put("version", SdkFacade.getVersionCode());
                // Unlike LikeProtocol, there is no login check here, so the session's user id and
                // token are sent whatever they hold.
                requestParams.put("userid", UserSession.getUserId());
                requestParams.put("token", UserSession.getToken());
                requestParams.put("mid", getDeviceId());
                defaultPath += "?" + requestParams.toString();

                // The body is a JSON array holding the single video id
                HttpEntity entity = null;
                try {
                    JSONArray array = new JSONArray();
                    array.put(videoId);
                    String body = array.toString();
                    // If building the entity throws, entity stays null and the post below is still
                    // made.
                    entity = new StringEntity(body, "UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ProtocolResponseHandler responseHandler = new ProtocolResponseHandler(
                        null, false, defaultPath, callback, VideoIdsReportProtocol.this);
                responseHandler.setUseStatusForParse(false);
                HttpHelper.postEntityDefault(mContext, defaultPath, entity, responseHandler);
            }
        });
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return FxConfigKeys.shortvideoVideoLikeQuery;
    }

    @Override
    public int requestMethod() {
        return 4;
    }
}
