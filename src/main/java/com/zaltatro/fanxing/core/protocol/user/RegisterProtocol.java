/*
 * Registers an account either by mobile number with an SMS code or by username and password, both
 * with an optional nickname and a sex. Each path builds an entity with the inherited two-map
 * buildEntity, with passwords and codes in the second map, and posts it on the background
 * executor. On a response the handler stores nickname and sex in UserSession. It then parses the
 * whole body into KugouUserInfo for the success callback, or reports failure with a default
 * message.
 */
package com.zaltatro.fanxing.core.protocol.user;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.http.HttpHelper;
import com.zaltatro.fanxing.core.modul.user.entity.KugouUserInfo;
import com.zaltatro.fanxing.core.protocol.AppHandlers;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

public class RegisterProtocol extends SignedProtocol {

	private Context appContext;

	public RegisterProtocol(Context context) {
		super(context);
		appContext = context.getApplicationContext();
	}

	public void registerByMobileCode(final String mobile, final String mobileCode, final String md5Password, final String nickName, final int sex, RegisterCallback callback) {
		final HttpEntity entity = buildMobileParams(mobile, mobileCode, md5Password, nickName, sex);
		// Nothing is sent, and no callback is made, when either the entity or the callback is
		// null.
		if (entity != null && callback != null) {
			String url = "https://reg.user.example/v2/reg_by_mobile_code";
			postInBackground(url,entity,new RegisterResponseHandler(callback));
		}
	}

	public void registerByUsername(final String user, final String md5_password, final String nickName, final int sex, RegisterCallback callback) {
		final HttpEntity entity = buildUsernameParams(user, md5_password, nickName, sex);
		if (entity != null && callback != null) {
			String url = "https://reg.user.example/v1/reg_by_username";
			postInBackground(url, entity,new RegisterResponseHandler(callback));
		}
	}

	private void postInBackground(final String url, final HttpEntity entity, final RegisterResponseHandler callback) {
		sCacheExecutor.execute(new Runnable() {
			@Override
			public void run() {
				HttpHelper.postEntityWithType(null, url, entity,"application/json", callback);
			}
		});
	}

	private HttpEntity buildUsernameParams(String user, String md5_password, String nickName, int sex) {
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("username", escapeUnicode(user));
		// The username path always sends sex, whereas the mobile path below treats -1 as "not
		// given" and omits it.
		paramsMap.put("sex", sex);
		if (!TextUtils.isEmpty(nickName)) {
			paramsMap.put("nickname", escapeUnicode(nickName));
		}

		Map<String, Object> pMap = new HashMap<String, Object>();
		pMap.put("pwd", md5_password);

		return buildEntity(paramsMap, pMap);
	}

	private HttpEntity buildMobileParams(String mobile, String mobileCode, String md5Password, String nickName, int sex) {
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("mobile", mobile);
		if (sex != -1) {
			paramsMap.put("sex", sex);
		}
		if (!TextUtils.isEmpty(nickName)) {
			paramsMap.put("nickname", escapeUnicode(nickName));
		}

		Map<String, Object> pMap = new HashMap<String, Object>();
		// The password is optional for mobile registration, but the code is always sent, even when
		// null.
		if(!TextUtils.isEmpty(md5Password)) {
			pMap.put("pwd", md5Password);
		}
		pMap.put("code", mobileCode);

		return buildEntity(paramsMap, pMap);
	}

	public interface RegisterCallback {
		void onSuccess(KugouUserInfo userInfo);
		void onFailure(String errorMsg, int errorCode, String host);
	}

	static class RegisterResponseHandler extends ResponseHandler {

		private RegisterCallback callback;

		RegisterResponseHandler(RegisterCallback callback) {
			this.callback = callback;
		}

		@Override
		protected void onData(JSONObject data) {
			final String token = data.optString("token");
			final int kugouId = data.optInt("userid");

			String kugouNickname = data.optString("nickname");
			int sex = data.optInt("sex");

			// Nickname and sex are stored before the token check, so a failed response still
			// overwrites them.
			UserSession.setKugouNickname(kugouNickname);
			UserSession.setSex(sex);


			// Success needs both a non-empty token and a positive userid; optInt yields 0 when
			// userid is absent.
			if (!TextUtils.isEmpty(token) && kugouId > 0) {
				try {
					// The entire data object is mapped into KugouUserInfo; a parse error becomes a
					// failure that carries the exception message.
					final KugouUserInfo uInfo = new Gson().fromJson(data.toString(), KugouUserInfo.class);
					if (callback != null) {
						AppHandlers.sUiHandler.post(new Runnable() {
							@Override
							public void run() {
								callback.onSuccess(uInfo);
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
					onError(null, e.getMessage());
				}
			} else {
				// A null message here turns into the default registration-failed text in onError.
				onError(null, null);
			}
		}

		@Override
		protected void onError(final Integer errorCode, String errorMsg) {
			if (callback != null) {
				if (TextUtils.isEmpty(errorMsg)) {
					errorMsg = "注册失败";
				}
				final String merrorMsg = errorMsg;
				AppHandlers.sUiHandler.post(new Runnable() {
					@Override
					public void run() {
						// A null error code is reported as 0; getLastError from the base class
						// fills the host argument.
						callback.onFailure(merrorMsg, errorCode == null ? 0 : errorCode, getLastError());
					}
				});
			}
		}
	}
}
