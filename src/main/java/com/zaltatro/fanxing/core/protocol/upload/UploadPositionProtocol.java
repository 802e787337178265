/*
 * Posts a file name and user id to the upload-position endpoint and passes the response to the
 * callback.
 */
package com.zaltatro.fanxing.core.protocol.upload;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.HttpProtocol;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadPositionProtocol extends HttpProtocol {
	public UploadPositionProtocol(Context context) {
		super(context);
		setAsyncResponse(true);
	}
	
	public void uploadPosition(String fileName, long kugouId, ResponseCallback callback) {
		JSONObject params = new JSONObject();
		try {
			params.put("fileName", fileName);
			params.put("kugouId", kugouId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Uses requestPostUrlAndParams rather than requestPost, which the switch-state call uses.
		super.requestPostUrlAndParams("/upload/uploadPosition", params, callback);
	}
}
