/*
 * Asks a fixed config endpoint for this device's decode mode, sending the device model as the only
 * parameter.
 */
package com.zaltatro.fanxing.core.protocol.decode;

import android.content.Context;
import android.os.Build;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询硬解配置接口
 */

public class DecodeModeProtocol extends HttpProtocol {

    public DecodeModeProtocol(Context context) {
        super(context);
        // The request URL is absolute, so base-URL prefixing is switched off once here for every
        // call on this instance.
        setNeedBaseUrl(false);
    }

    public void requestDecodeMode(ResponseCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("model", Build.MODEL);

        } catch (JSONException e) {
            // If putting the model fails, the request is still sent with an empty params object.
            e.printStackTrace();
        }

        super.requestGet("http://video-config.example/mfx-shortvideo/conf/video/decode-mode",params,callback);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return null;
    }
}
