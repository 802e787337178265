/*
 * Sends a request about one video id. On a shared background executor it reads the URL from the
 * config manager under this class's config key and appends app id, version, user id, token, device
 * id and video id as a query string. It then issues an HTTP DELETE with an empty UTF-8 body. The
 * reply reaches the caller's callback through a protocol response handler bound to this request.
 */
package com.zaltatro.fanxing.shortvideo.opus.request;

import android.content.Context;

import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.http.HttpHelper;
import com.zaltatro.fanxing.core.protocol.ConfigManager;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxConfigKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.loopj.android.http.RequestParams;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

public class VideoDetailRequest extends HttpProtocol {

    public VideoDetailRequest(Context context) {
        super(context);
    }

    public void requestVideoDetail(final String videoId, final ResponseCallback callback) {

        // All the work runs off the calling thread, so requestVideoDetail returns at once and the
        // callback fires later.
        sCacheExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String url = ConfigManager.getInstance().getString(getConfigKey());

                RequestParams params = new RequestParams();
                params.put("appid", 2899);
                params.put("version", SdkFacade.getVersionCode());
                params.put("userid", UserSession.getUserId());
                params.put("token", UserSession.getToken());
                params.put("mid", getDeviceId());
                params.put("video_id", videoId);

                url += "?" + params.toString();

                // If building the empty entity throws, the exception is printed, entity stays
                // null, and the request is still sent with it.
                HttpEntity entity = null;
                try {
                    entity = new StringEntity("", "UTF-8");
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

                ProtocolResponseHandler responseHandler = new ProtocolResponseHandler(null, false, url, callback, VideoDetailRequest.this);
                // Parsing for this reply is set not to rely on the status field.
                responseHandler.setUseStatusForParse(false);
                HttpHelper.deleteEntity(mContext,  url, entity, responseHandler);
            }
        });
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return FxConfigKeys.shortvideoUserDeleteVideo;
    }

    @Override
    public int requestMethod() {
        return 8;
    }

}
