/*
 * Requests a page of nearby videos for a location set beforehand through setLocation. It sends the
 * page, the coordinates and the region codes to a fixed address instead of the configured one.
 */
package com.zaltatro.collegeshortvideo.module.homepage.protocol2;

import android.content.Context;

import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxConfigKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.core.protocol.PagedProtocolRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 附近视频
 */
public class NearbyVideoProtocol extends HttpProtocol implements PagedProtocolRequest {

    /**
     * Until setLocation runs, the codes are empty strings and the coordinates are 0.0, and those
     * values are sent as they are.
     */
    private String areaCode = "", cityCode = "";
    private double longitude, latitude;

    public NearbyVideoProtocol(Context context) {
        super(context);
    }

    public void setLocation(String provinceId, String cityId, double longitude, double latitude) {
        this.areaCode = provinceId;
        this.cityCode = cityId;
        this.longitude = longitude;
        this.latitude = latitude;
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return FxConfigKeys.shortvideoVideoNear;
    }

    @Override
    public int requestMethod() {
        return 2;
    }

    @Override
    public void request2(boolean refresh, int page, int pageSize, ResponseCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("page", page);
            // Coordinates are sent as strings, so a longitude of 116.4 goes out as "116.4".
            params.put("longitude", Double.toString(longitude));
            params.put("latitude", Double.toString(latitude));
            params.put("area_code", areaCode);
            params.put("city_code", cityCode);
            // The looker field carries the user id only for logged-in users and is absent
            // otherwise.
            if (UserSession.isLoggedIn())
                params.put("looker", "" + UserSession.getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        super.request("https://feed.shortvideo.example/v1/nearby/video/list", params, callback);
    }

}
