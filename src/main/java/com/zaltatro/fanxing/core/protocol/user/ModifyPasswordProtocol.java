/*
 * Changes a user's password. The new password and a client time are packed into JSON and then
 * encrypted into the new_p field. The old password goes in the second map of the inherited
 * buildSignedEntity, together with the same client time. The request is posted on the background
 * executor, and the handler relays success or the error message on the UI handler.
 */
package com.zaltatro.fanxing.core.protocol.user;

import android.content.Context;

import com.zaltatro.fanxing.core.common.http.HttpHelper;
import com.zaltatro.fanxing.core.protocol.AppHandlers;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPasswordProtocol extends SignedProtocol {

	Context appContext;
	
	public ModifyPasswordProtocol(Context context) {
		super(context);
		appContext = context.getApplicationContext();
	}
	
	public void modifyPassword(final long kugouId, final String md5_originPassword, final String md5_newPassword, final ModifyPasswordCallback callback) {
		// The entity is built on the caller's thread before the post is queued on the executor.
		final HttpEntity httpEntity = buildModifyPasswordParams(kugouId, md5_originPassword, md5_newPassword);
		final String url = "https://update.user.example/v1/modify_pwd";
		sCacheExecutor.execute(new Runnable() {
			@Override
			public void run() {
				HttpHelper.postEntityWithType(appContext, url, httpEntity, "application/json",
						new ModifyPasswordResponseHandler(callback));
			}
		});
	}
	
	private HttpEntity buildModifyPasswordParams(final long kugouId, final String password, final String newPassword) {
		// One time value is shared by the encrypted JSON and the signature, so both carry the same
		// clienttime.
		final long clienttime = getClientTime();
		JSONObject json = new JSONObject();
		try {
			json.put("clienttime", clienttime);
			json.put("new_pwd", newPassword);
		} catch (JSONException e) {
			// If JSON building fails, the partly filled object is still encrypted and sent.
			e.printStackTrace();
		}
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("new_p", encrypt(json.toString()));
		paramsMap.put("userid", kugouId);
		Map<String, Object> pMap = new HashMap<String, Object>();
		pMap.put("pwd", password);
		return buildSignedEntity(clienttime, paramsMap, pMap);
	}
	
	public interface ModifyPasswordCallback {
		void onSuccess();
		void onFailure(String errorMsg);
	}
	
	static class ModifyPasswordResponseHandler extends ResponseHandler {

		private ModifyPasswordCallback callback;
	
		ModifyPasswordResponseHandler(ModifyPasswordCallback callback) {
			this.callback = callback;
		}
		
		@Override
		protected void onData(JSONObject data) {
			// Any data response counts as success; the body is not inspected.
			if (callback != null) {
				AppHandlers.sUiHandler.post(new Runnable() {
					@Override
					public void run() {
						callback.onSuccess();
					}
				});
			}
		}

		@Override
		protected void onError(Integer errorCode, final String errorMsg) {
			if (callback != null) {
				AppHandlers.sUiHandler.post(new Runnable() {
					@Override
					public void run() {
						callback.onFailure(errorMsg);
					}
				});
			}
		}
	}
}
