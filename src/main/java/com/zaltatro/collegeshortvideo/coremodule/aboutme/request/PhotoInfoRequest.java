/*
 * Deletes one album photo by photo_id, sending a DELETE to the address configured under
 * shortvideoAlbumPhotoDelete. loadPhotoInfo queues the work on sCacheExecutor and returns, and the
 * callback is reached through ProtocolResponseHandler once the response arrives.
 */
package com.zaltatro.collegeshortvideo.coremodule.aboutme.request;

import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.http.HttpHelper;
import com.zaltatro.fanxing.core.protocol.ConfigManager;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxConfigKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.loopj.android.http.RequestParams;

import org.apache.http.HttpEntity;

public class PhotoInfoRequest extends HttpProtocol {

    public PhotoInfoRequest() {
        super(FxApplication.appContext);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return FxConfigKeys.shortvideoAlbumPhotoDelete;
    }

    @Override
    public int requestMethod() {
        return 8;
    }

    public void loadPhotoInfo(final String photo_id, final ResponseCallback callback) {
        sCacheExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The configured address is fetched on the executor thread when the task runs, not
                // at call time.
                String url = ConfigManager.getInstance().getString(getConfigKey());
                RequestParams param = new RequestParams();
                param.put("appid", 2899);
                param.put("version", SdkFacade.getVersionCode());
                param.put("userid", UserSession.getUserId());
                param.put("token",  UserSession.getToken());
                param.put("mid", getDeviceId());
                param.put("photo_id", photo_id);
                // All the parameters, photo_id included, ride in the query string, for example
                // ...&mid=...&photo_id=17.
                String realUrl = url + "?" + param.toString();
                ProtocolResponseHandler responseHandler = new ProtocolResponseHandler(null, false, realUrl, callback, PhotoInfoRequest.this);
                responseHandler.setUseStatusForParse(false);
                // No body is built here, unlike DailyListRequest. The entity is an explicit null,
                // and the cast makes the compiler pick the HttpEntity overload of deleteEntity.
                HttpHelper.deleteEntity(mContext, realUrl, (HttpEntity) null, responseHandler);
            }
        });
    }
}
