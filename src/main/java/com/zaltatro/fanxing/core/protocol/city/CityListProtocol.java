/*
 * Fetches the province and city list with a GET; the type given at construction picks the source.
 */
package com.zaltatro.fanxing.core.protocol.city;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.ConfigManager;
import com.zaltatro.fanxing.core.protocol.FxConfigKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;

public class CityListProtocol extends HttpProtocol {
	private int type;

	public CityListProtocol(Context context, int type) {
		super(context, true, false);
		this.type = type;
	}

	public void loadCityList(boolean needCache, ResponseCallback callback) {

		// Type 2 reads an absolute URL from config, so base-URL prefixing is switched off before
		// the request.
		if (type == 2) {
			setNeedBaseUrl(false);
			super.requestGet(needCache, ConfigManager.getInstance().getString(FxConfigKeys.mpsBussGetAllProvinceCityList),null, callback);
		} else {
			super.requestGet(needCache, "/logic/cdn/config/getProvinceCityList", null, callback);
		}
	}
}
