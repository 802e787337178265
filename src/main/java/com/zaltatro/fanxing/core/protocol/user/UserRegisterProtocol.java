/*
 * Registers the current user from sCacheExecutor with a POST whose query string carries appid,
 * version, userid, token and mid. Location fields from LocationHelper are added only when neither
 * latitude nor longitude is judged invalid by isInvalidCoordinate, so a device without a usable
 * fix registers without location. The response goes through ProtocolResponseHandler to the
 * listener.
 */
package com.zaltatro.fanxing.core.protocol.user;

import android.content.Context;

import com.zaltatro.fanxing.common.helper.LocationHelper;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.http.HttpHelper;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.zaltatro.shortvideo.common.util.DebugLog;
import com.loopj.android.http.RequestParams;

import java.net.URLEncoder;

/**
 * 注册用户信息
 */
public class UserRegisterProtocol extends HttpProtocol {

    public UserRegisterProtocol(Context context) {
        super(context);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return null;
    }

    public void register(final ResponseCallback listener) {

        sCacheExecutor.execute(new Runnable() {

            @Override
            public void run() {
                RequestParams params = new RequestParams();
                params.put("appid", "YOUR_APP_ID");
                params.put("version", SdkFacade.getVersionCode());
                params.put("userid", UserSession.getUserId());
                params.put("token", UserSession.getToken());
                params.put("mid", getDeviceId());

                // All five location values are read up front, even when the coordinates turn out
                // invalid and none of them are sent.
                double latitude = LocationHelper.getInstance().getLatitude();
                double longitude = LocationHelper.getInstance().getLongitude();
                String cityName = LocationHelper.getInstance().getCityName();
                String cityCode = LocationHelper.getInstance().getCityCode();
                String province = LocationHelper.getInstance().getProvinceName();
                // Location details are logged only when DebugLog.debug is set.
                if (DebugLog.debug) {
                    DebugLog.infoTag("UserRegisterProtocol", "latitude:" + latitude + " longitude:" + longitude + " city:"
                            + cityName + " " + "cityCode:" + cityCode + " province:" + province);
                }
                // 坐标有效时才上报位置
                if (!LocationHelper.getInstance().isInvalidCoordinate(latitude)
                        && !LocationHelper.getInstance().isInvalidCoordinate(longitude)) {
                    // The five fields go together: a valid pair of coordinates also sends
                    // city_code, city_name and province, whatever their values.
                    params.put("latitude", latitude);
                    params.put("longitude", longitude);
                    params.put("city_code", cityCode);
                    // Names are URL-encoded before they go into RequestParams, with the
                    // one-argument URLEncoder.encode, which uses the platform default charset.
                    params.put("city_name", URLEncoder.encode(cityName));
                    params.put("province", URLEncoder.encode(province));
                }
                String path = "https://lookgz.acme.example/v1/user/register" + "?" + params.toString();

                ProtocolResponseHandler handler = new ProtocolResponseHandler(null, false, path, listener, UserRegisterProtocol.this);
                handler.setUseStatusForParse(false);
                // No entity is built here, unlike the other update protocols, so all registration
                // data travels in the query string of path.
                HttpHelper.postRequest(path, null, handler);
            }
        });
    }
}
