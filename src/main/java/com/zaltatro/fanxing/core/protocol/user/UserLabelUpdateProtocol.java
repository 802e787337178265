/*
 * Sends the user's personal labels as a JSON body of the form {"label":[...]} to the URL
 * configured under FxConfigKeys.shortvideoLabelAdd. The work runs on sCacheExecutor. Identity
 * fields go in the query string, and the response passes through ProtocolResponseHandler to the
 * listener.
 */
package com.zaltatro.fanxing.core.protocol.user;

import android.content.Context;

import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.http.HttpHelper;
import com.zaltatro.fanxing.core.modul.user.entity.UserLabelEntity;
import com.zaltatro.fanxing.core.protocol.ConfigManager;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxConfigKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 设置个性化标签
 */
public class UserLabelUpdateProtocol extends HttpProtocol {


    public UserLabelUpdateProtocol(Context context) {
        super(context);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return FxConfigKeys.shortvideoLabelAdd;
    }


    /**
     * The labels list is read on the executor thread, so it should not change between this call
     * and the moment the task runs.
     */
    public void updateLabels(final List<UserLabelEntity> labels, final ResponseCallback listener) {

        sCacheExecutor.execute(new Runnable() {

            @Override
            public void run() {
                RequestParams params = new RequestParams();
                params.put("appid", "YOUR_APP_ID");
                params.put("version", SdkFacade.getVersionCode());
                params.put("userid", UserSession.getUserId());
                params.put("token", UserSession.getToken());
                params.put("mid", getDeviceId());
                HttpEntity entity = null;
                JSONObject arg = new JSONObject();
                try {
                    JSONArray jarr = new JSONArray();
                    // Each label adds its toJSONObject() form in list order; an empty list sends
                    // {"label":[]}.
                    for (UserLabelEntity label : labels) {
                        jarr.put(label.toJSONObject());
                    }
                    arg.put("label", jarr);
                    entity = new StringEntity(arg.toString(), "UTF-8");
                } catch (Exception e) {
                }
                // Unlike the fixed-URL update protocols, the base URL is looked up at run time
                // from ConfigManager using getConfigKey(), and the query string is appended after
                // a "?".
                String paths = ConfigManager.getInstance().getString(getConfigKey()) + "?"
                        + params.toString();

                ProtocolResponseHandler handler = new ProtocolResponseHandler(null, false, paths, listener, UserLabelUpdateProtocol.this);
                handler.setUseStatusForParse(false);
                HttpHelper.postEntityDefault(mContext, paths, entity, handler);
            }
        });
    }

}
