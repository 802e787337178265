/*
 * Asks for one video's details by posting the app id, version, user identity, device id and video
 * id. The request is built and sent in a task on sCacheExecutor. requestVideoDetail therefore
 * returns before the post, and the callback is reached later through ProtocolResponseHandler.
 */
package com.zaltatro.fanxing.shortvideo.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.http.HttpHelper;
import com.zaltatro.fanxing.core.protocol.ConfigManager;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxConfigKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.loopj.android.http.RequestParams;

/**
 * 获取视频信息
 */
public class VideoDetailProtocol2 extends HttpProtocol {

    public VideoDetailProtocol2(Context context) {
        super(context);
    }

    /**
     * 获取视频详情
     */
    public void requestVideoDetail(final String video_id, final ResponseCallback callback) {
        // Everything below runs inside the submitted task, including the reads of user id and
        // token. It therefore uses the session as it stands when the task runs, not when
        // requestVideoDetail was called.
        sCacheExecutor.submit(new Runnable() {
            @Override
            public void run() {
                RequestParams params = new RequestParams();
                params.put("appid", 2899);
                params.put("version", SdkFacade.getVersionCode());
                params.put("userid", UserSession.getUserId());
                params.put("token", UserSession.getToken());
                params.put("mid", getDeviceId());
                params.put("video_id", video_id);
                // The base URL is read from ConfigManager under getConfigKey, and the params are
                // appended as a query string. The same params object is also handed to
                // postContextParams.
                String finalUrl = ConfigManager.getInstance().getString(getConfigKey()) + "?" + params.toString();
                setNeedBaseUrl(false);
                ProtocolResponseHandler handler = new ProtocolResponseHandler(null, false, finalUrl, callback,
                        VideoDetailProtocol2.this);
                handler.setUseStatusForParse(true);
                HttpHelper.postContextParams(mContext, finalUrl, params, handler);
            }
        });
    }

    @Override
    public int requestMethod() {
        return 4;
    }

    @Override
    protected FxConfigKey getConfigKey() {
        // The string stored under this key is the base URL read when the request is built.
        return FxConfigKeys.shortvideoCollectionVideoAdd;
    }

}
