/*
 * Requests the splash configuration as a GET with an empty JSON parameter object. getConfigKey
 * hands FxConfigKeys.shortvideoConfigSplash to HttpProtocol, and the response goes to the caller's
 * callback.
 */
package com.zaltatro.fanxing.splash.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxConfigKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;

import org.json.JSONObject;

public class SplashConfigRequest extends HttpProtocol {

	public SplashConfigRequest(Context context) {
		super(context);
	}
	
	public void loadConfig(ResponseCallback callback){
		JSONObject parameter = new JSONObject();
		super.requestGet(null, parameter, callback);
	}

	@Override
	protected FxConfigKey getConfigKey() {
		return FxConfigKeys.shortvideoConfigSplash;
	}

}
