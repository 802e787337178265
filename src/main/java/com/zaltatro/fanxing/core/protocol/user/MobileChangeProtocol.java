/*
 * Changes a user's phone number through two endpoints. One replaces the login phone using a
 * password and a verification code; the other swaps an old phone for a new one using codes for
 * both. Each public method builds its entity on the calling thread, then sendRequest posts it as
 * JSON from sCacheExecutor with a MobileChangeResponseHandler. That handler forwards either the
 * reply's data object or the error code and message to MobileChangeCallback through
 * AppHandlers.sUiHandler.
 */
package com.zaltatro.fanxing.core.protocol.user;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.http.HttpHelper;
import com.zaltatro.fanxing.core.protocol.AppHandlers;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

public class MobileChangeProtocol extends SignedProtocol {
	private Context appContext;

	public MobileChangeProtocol(Context context) {
		super(context);
		this.appContext = context.getApplicationContext();
	}

	/**
	 * update_login_mobile
	 */
	public void updateLoginMobileV2(long kgUid, String md5Password, String mobile, String mobileCode, MobileChangeCallback callback) {
		HttpEntity entity = buildLoginMobileParams(kgUid, md5Password, mobile, mobileCode);
		String url = "https://update.user.service.example/v2/update_login_mobile";
		sendRequest(url, entity, new MobileChangeResponseHandler(callback));
	}

	/**
	 * update_old_mobile
	 */
	public void updateOldMobile(long kgUid, String oldMobile, String newMobile, String oldMobileCode, String newMobileCode, MobileChangeCallback callback) {
		HttpEntity entity = buildOldMobileParams(kgUid, oldMobile, newMobile, oldMobileCode, newMobileCode);
		String url = "https://update.user.service.example/v1/update_old_mobile";
		sendRequest(url, entity, new MobileChangeResponseHandler(callback));
	}

	/**
	 * Uses buildCtEntity, not buildEntity, and sends the session token under "t".
	 */
	private HttpEntity buildOldMobileParams(long kgUid, String oldMobile, String newMobile, String oldMobileCode, String newMobileCode){
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("userid", kgUid);
		paramsMap.put("o_mobile", oldMobile);
		paramsMap.put("n_mobile", newMobile);
		Map<String, Object> pMap = new HashMap<String, Object>();
		pMap.put("t", UserSession.getToken());
		// Both codes travel in one field joined by '|'; for example, "1234" and "5678" give
		// "1234|5678".
		pMap.put("c", oldMobileCode + "|" + newMobileCode);
		return buildCtEntity(paramsMap, pMap);
	}
	
	private HttpEntity buildLoginMobileParams(long kgUid, String md5Password, String mobile, String mobileCode){
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("userid", kgUid);
		paramsMap.put("mobile", mobile);
		Map<String, Object> pMap = new HashMap<String, Object>();
		// The password is sent only when non-empty, so a null or "" password leaves pwd out of the
		// request.
		if(!TextUtils.isEmpty(md5Password)){
			pMap.put("pwd", md5Password);	
		}

		pMap.put("code", mobileCode);
		// The token is taken from UserSession when the entity is built, not passed in, and
		// clienttime is the current epoch milliseconds.
		pMap.put("token", UserSession.getToken());
		pMap.put("clienttime", System.currentTimeMillis());
		return buildEntity(paramsMap, pMap);
	}
	/**
	 * Runs the POST on sCacheExecutor with content type application/json; the entity is already
	 * built before this call.
	 */
	private void sendRequest(final String url, final HttpEntity entity,final MobileChangeResponseHandler callback){
		sCacheExecutor.execute(new Runnable() {
			@Override
			public void run() {
				HttpHelper.postEntityWithType(null, url, entity, "application/json",callback);
			}
		});
	}

	public interface MobileChangeCallback {
		void onSuccess(JSONObject data);

		void onError(int code, String msg);
	}

	static class MobileChangeResponseHandler extends ResponseHandler {
		private MobileChangeCallback callback;

		MobileChangeResponseHandler(MobileChangeCallback callback) {
			this.callback = callback;
		}

		@Override
		protected void onData(final JSONObject data) {
			if (callback != null) {
				AppHandlers.sUiHandler.post(new Runnable() {
					@Override
					public void run() {
						callback.onSuccess(data);
					}
				});
			}
		}

		@Override
		protected void onError(final Integer errorCode, final String errorMsg) {
			if (callback != null) {
				AppHandlers.sUiHandler.post(new Runnable() {
					@Override
					public void run() {
						// Code and message are passed through unchanged, with no fallback text for
						// an empty message.
						callback.onError(errorCode,errorMsg);
					}
				});
			}
		}
	}
}
