/*
 * Requests the singer catalog filtered by area and sex type, using a new JSONObject on each call.
 * The first argument to requestGet is the inverse of refresh, so a refresh call passes false.
 */
package com.zaltatro.fanxing.shortvideo.song.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxConfigKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;

import org.json.JSONObject;

public class SingerListProtocol extends HttpProtocol {

	public SingerListProtocol(Context context) {
		super(context, true, false);
	}

	public void loadSingers(boolean refresh, String area_type, int sex_type, HttpProtocol.ResponseCallback callback) {
		JSONObject jsonParams = new JSONObject();
		try {
			// putOpt skips a null area_type, so the request then has no area_type key.
			jsonParams.putOpt("area_type", area_type);
			jsonParams.putOpt("sex_type", sex_type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.requestGet(refresh ? false : true, null, jsonParams, callback);
	}

	@Override
	protected FxConfigKey getConfigKey() {
		return FxConfigKeys.shortvideoSingerCatalogList;
	}

}
