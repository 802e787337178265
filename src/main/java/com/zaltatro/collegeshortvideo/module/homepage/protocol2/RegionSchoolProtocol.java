/*
 * Requests the school list for a province and city from the configured URL.
 */
package com.zaltatro.collegeshortvideo.module.homepage.protocol2;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.ConfigManager;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxConfigKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据地区获取学校列表
 */
public class RegionSchoolProtocol extends HttpProtocol {

    public RegionSchoolProtocol(Context context) {
        super(context);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return FxConfigKeys.shortvideoVideoSchoolList;
    }

    @Override
    public int requestMethod() {
        return 2;
    }

    public void requestSchools(String provinceId, String cityId, ResponseCallback callback) {
        String url = ConfigManager.getInstance().getString(FxConfigKeys.shortvideoVideoSchoolList);
        JSONObject params = new JSONObject();
        try {
            // The ids are sent as given, and a null id leaves its key out because JSONObject.put
            // with a null value removes the key.
            params.put("province", provinceId);
            params.put("city", cityId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        super.request(url, params, callback);
    }

}
