/*
 * Sends a DELETE for a daily item, identified by lastId, to the address configured under the
 * moment-delete key. loadDailyList does its work on the shared sCacheExecutor, so it returns at
 * once and the callback is reached later through ProtocolResponseHandler rather than on the
 * calling thread.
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

public class DailyListRequest extends HttpProtocol {

    public DailyListRequest() {
        super(FxApplication.appContext);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return FxConfigKeys.shortvideoMomentDelete;
    }

    @Override
    public int requestMethod() {
        return 8;
    }

    public void loadDailyList(final String lastId, final ResponseCallback callback) {
        sCacheExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The address is read from ConfigManager when the task runs, not when
                // loadDailyList is called, so a config change made in between takes effect.
                String url = ConfigManager.getInstance().getString(getConfigKey());
                RequestParams param = new RequestParams();
                param.put("appid", 2899);
                param.put("version", SdkFacade.getVersionCode());
                param.put("userid", UserSession.getUserId());
                param.put("token",  UserSession.getToken());
                param.put("mid", getDeviceId());
                param.put("daily_id", lastId);
                // Every parameter travels in the query string built by RequestParams, for example
                // url?appid=2899&...&daily_id=42, and the body carries none of them.
                String realUrl = url + "?" + param.toString();
                HttpEntity entity = null;
                try {
                    // This is an empty UTF-8 body. If creating it throws, entity stays null and
                    // the delete is still sent.
                    entity = new StringEntity("", "UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ProtocolResponseHandler responseHandler = new ProtocolResponseHandler(null, false, realUrl, callback, DailyListRequest.this);
                responseHandler.setUseStatusForParse(false);
                HttpHelper.deleteEntity(mContext, realUrl, entity, responseHandler);
            }
        });
    }
}
