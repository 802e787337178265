package com.zaltatro.fanxing.core.protocol;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the config centre for the keys changed since the config this app holds (its lastid). The
 * answer's data is {"lastid":..., "config":"<hex>"}.
 */
public class ConfigFetcher extends HttpProtocol {

    public ConfigFetcher(Context context) {
        super(context);
        // The address comes whole from the config, no base URL goes before it.
        setNeedBaseUrl(false);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return FxConfigKeys.mfxAppconfConfigIndex;
    }

    public void request(ResponseCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("lastid", ConfigManager.getInstance().getInt(FxConfigKeys.lastId));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestGet(null, params, callback);
    }
}
