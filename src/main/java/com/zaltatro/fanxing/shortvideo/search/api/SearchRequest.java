/*
 * Sends a short-audio search as an HTTP GET. requestSearch puts the keyword, the page and the
 * current session's user id and token into a JSON parameter object, then hands it with the
 * caller's callback to the inherited requestGet. The endpoint comes from the config key that
 * getConfigKey returns.
 */
package com.zaltatro.fanxing.shortvideo.search.api;

import android.content.Context;

import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxConfigKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;

import org.json.JSONObject;

public class SearchRequest extends HttpProtocol {

	public SearchRequest(Context mContext) {
		super(mContext);
	}

	@Override
	protected FxConfigKey getConfigKey() {
		return FxConfigKeys.shortvideoAudioSearch;
	}

	public void requestSearch(String keyword, int page, ResponseCallback callback) {
		JSONObject params = new JSONObject();
		// A JSON error here is only printed, and the request still goes out with whatever keys
		// were set before it.
		try {
			params.putOpt("keyword", keyword);
			params.putOpt("page", page);
			params.put("userid", UserSession.getUserId());
			params.putOpt("token", UserSession.getToken());
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.requestGet(null, params, callback);
	}

}
