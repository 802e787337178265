/*
 * Posts a like or an unlike for a daily item in the background. loadLikeList picks the configured
 * address through getLikeConfigKey, builds the shared query parameters plus daily_id, and posts an
 * empty body on sCacheExecutor. The result reaches the callback through ProtocolResponseHandler.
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
import org.apache.http.entity.StringEntity;

public class LikeListRequest extends HttpProtocol {

    public LikeListRequest() {
        super(FxApplication.appContext);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return null;
    }

    /**
     * An isRemove of true selects the shortvideoMomentLike key and false selects
     * shortvideoMomentUnlike. Since getConfigKey returns null, this method is the only source of
     * the key for this request.
     */
    protected FxConfigKey getLikeConfigKey(boolean isRemove) {
        return isRemove ? FxConfigKeys.shortvideoMomentLike : FxConfigKeys.shortvideoMomentUnlike;
    }

    @Override
    public int requestMethod() {
        return 2;
    }

    public void loadLikeList(final boolean isRemove, final String lastId, final ResponseCallback callback) {
        sCacheExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The key is resolved inside the task, so this lookup and the rest of the request
                // run off the caller's thread.
                String url = ConfigManager.getInstance().getString(getLikeConfigKey(isRemove));
                RequestParams param = new RequestParams();
                param.put("appid", 2899);
                param.put("version", SdkFacade.getVersionCode());
                param.put("userid", UserSession.getUserId());
                param.put("token",  UserSession.getToken());
                param.put("mid", getDeviceId());
                param.put("daily_id", lastId);
                String realUrl = url + "?" + param.toString();
                HttpEntity entity = null;
                try {
                    // This is an empty UTF-8 body, and all the data is in the query string. A
                    // failure here leaves entity null while the post still goes out.
                    entity = new StringEntity("", "UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ProtocolResponseHandler responseHandler = new ProtocolResponseHandler(null, false, realUrl, callback, LikeListRequest.this);
                responseHandler.setUseStatusForParse(false);
                HttpHelper.postEntityDefault(mContext, realUrl, entity, responseHandler);
            }
        });
    }
}
