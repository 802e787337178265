/*
 * Requests the short-video banner data: loadBanner builds a JSON body with the app id, client
 * version and device id, then hands it with a URL written into the method to the inherited
 * HttpProtocol.request, which sends it with request method 2.
 */
package com.zaltatro.shortvideoapp.module.homepage.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxConfigKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerProtocol extends HttpProtocol {
  // placeholder app id
  private static final int APP_ID = 0;

  public BannerProtocol(Context context) {
    super(context);
  }


  @Override
  protected FxConfigKey getConfigKey() {
    return FxConfigKeys.shortvideoPkBanner;
  }

  @Override
  public int requestMethod() {
    return 2;
  }

  public void loadBanner( HttpProtocol.ResponseCallback callback) {
    String configValue = "https://api.example/v1/music/banner";
    JSONObject params = new JSONObject();
    try {
      // If a put throws, the exception is only printed and the request still goes out with the
      // fields added before it.
      params.put("appid", APP_ID);
      params.put("version", getVersion());
      params.put("mid", getDeviceId());
    } catch (JSONException e) {
      e.printStackTrace();
    }
    super.request(configValue, params, callback);
  }
}
