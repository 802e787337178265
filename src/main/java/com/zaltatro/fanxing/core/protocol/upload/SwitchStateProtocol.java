/*
 * Posts a user id, under the key kugouId, to the switch-state endpoint and passes the response to
 * the callback.
 */
package com.zaltatro.fanxing.core.protocol.upload;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.HttpProtocol;

import org.json.JSONException;
import org.json.JSONObject;

public class SwitchStateProtocol extends HttpProtocol {
	public SwitchStateProtocol(Context context) {
		super(context);
		setAsyncResponse(true);
	}

	public void switchState(long userId, ResponseCallback callback) {
		JSONObject params = new JSONObject();
		try {
			params.put("kugouId", userId);
		} catch (JSONException e) {
			// A failed put is only logged, and the post goes out with an empty body object.
			e.printStackTrace();
		}
		super.requestPost("/user/switchState", params, callback);
	}
}
