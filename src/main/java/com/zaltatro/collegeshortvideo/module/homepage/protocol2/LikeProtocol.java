/*
 * Sends like and unlike requests for a video. like and cancelLike first set actionType, which
 * getConfigKey reads to choose the endpoint, and then call requestAction. Because of that order,
 * calling requestAction directly on a new instance uses the parent class's config key. Requests go
 * out only for logged-in users, with every parameter in the query string and no body.
 */
package com.zaltatro.collegeshortvideo.module.homepage.protocol2;

import android.content.Context;
import android.widget.Toast;

import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.http.HttpHelper;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.protocol.ApiParams;
import com.zaltatro.fanxing.core.protocol.ConfigManager;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxConfigKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.shortvideo.common.util.DebugLog;
import com.loopj.android.http.RequestParams;

public class LikeProtocol extends HttpProtocol {
    private final int likeAction = 1;
    private final int cancelAction = 2;
    /**
     * Zero means no action has been chosen yet, and getConfigKey then falls back to the parent's
     * key.
     */
    private int actionType = 0;

    public LikeProtocol(Context context) {
        super(context);
    }

    public void like(String videoId, ResponseCallback callback) {
        actionType = likeAction;
        requestAction(videoId, callback);
    }

    public void cancelLike(String videoId, ResponseCallback callback) {
        actionType = cancelAction;
        requestAction(videoId, callback);
    }

    public void requestAction(String videoId, ResponseCallback callback) {
        // When the user is not logged in the method returns without calling the callback, and the
        // toast appears only in debug builds.
        if (!UserSession.isLoggedIn()) {
            if (DebugLog.debug) {
                ToastUtils.makeToast(mContext, "点赞/取消点赞，请先登录!", Toast.LENGTH_SHORT).show();
            }
            return;
        }

        // The path is looked up here, after like or cancelLike has set actionType, so it points at
        // the matching endpoint.
        String defaultPath = ConfigManager.getInstance().getString(getConfigKey());

        RequestParams requestParams = new RequestParams();
        requestParams.put("appid", ApiParams.APP_ID);
        requestParams.put("version", getVersion());
        if (UserSession.isLoggedIn()) {
            requestParams.put("userid", UserSession.getUserId());
            requestParams.put("token", UserSession.getToken());
        }
        requestParams.put("mid", getDeviceId());
        requestParams.put("video_id", videoId);
        // The encoded parameters are appended to the path, for example "…?appid=…&video_id=123",
        // because the POST below carries no body.
        defaultPath += "?" + requestParams.toString();

        ProtocolResponseHandler responseHandler = new ProtocolResponseHandler(
                null, false, defaultPath, callback, this);
        responseHandler.setUseStatusForParse(false);
        // The body is null; the server reads everything from the query string built above.
        HttpHelper.postRequest(defaultPath, null, responseHandler);
    }


    @Override
    protected FxConfigKey getConfigKey() {
        // The same instance switches endpoint according to its most recent like or cancelLike
        // call.
        if (actionType == likeAction) {
            return FxConfigKeys.shortvideoVideoFav;
        } else if (actionType == cancelAction) {
            return FxConfigKeys.shortvideoVideoUnfav;
        } else {
            return super.getConfigKey();
        }
    }

    @Override
    public int requestMethod() {
        return 4;
    }
}
