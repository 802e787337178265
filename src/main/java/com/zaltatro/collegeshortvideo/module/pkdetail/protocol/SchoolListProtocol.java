/*
 * Sends a school name to the server as a JSON POST body, with the user id and token signed into
 * the query string together with that body. The target URL is read from configuration under the
 * key returned by getConfigKey, and the reply is parsed through ProtocolResponseHandler using its
 * status field.
 */
package com.zaltatro.collegeshortvideo.module.pkdetail.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.ApiParams;
import com.zaltatro.fanxing.core.protocol.ConfigManager;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxConfigKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.core.common.http.HttpHelper;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class SchoolListProtocol extends HttpProtocol {

    public SchoolListProtocol(Context context) {
        super(context);
    }

    @Override
    public int requestMethod() {
        return 4;
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return FxConfigKeys.shortvideoMusicLeagueV3UserRegister;
    }

    @Override
    protected boolean supportV2Signature() {
        return true;
    }

    /**
     * Both JSON builds swallow their exceptions; if the body entity cannot be created, httpEntity
     * stays null and is still posted.
     */
    public void request3(String schoolname, long userId, String token,
                         ResponseCallback callback) {

        // 外层参数
        JSONObject params = new JSONObject();
        try {
            params.put("userid", userId);
            params.put("token", token);
        } catch (Exception e) {
        }

        // 内部参数
        HttpEntity httpEntity = null;
        JSONObject data = new JSONObject();
        try {
            data.put("school", schoolname);
            httpEntity = new StringEntity(data.toString(), "UTF-8");
        } catch (Exception e) {
        }
        // The URL below is assembled in full from the configured value, so base URL handling is
        // switched off for this request.
        setNeedBaseUrl(false);
        // The same body string that is posted is handed to toSignedQueryWithBody along with the
        // userid and token parameters.
        String url = ConfigManager.getInstance().getString(getConfigKey()) + "?" + ApiParams.toSignedQueryWithBody(params, data.toString());
        ProtocolResponseHandler responseHandler = new ProtocolResponseHandler(
                null, true, url, callback, this);
        responseHandler.setUseStatusForParse(true);
        HttpHelper.postEntity(mContext, url, httpEntity, null, responseHandler);
    }
}
