/*
 * Sends four kinds of login request (password, third-party token, SMS code, stored user token) and
 * reports each result through one response handler. Every path first builds a JSON request entity
 * on the caller's thread, then posts it on the shared background executor. The password and
 * SMS-code paths sign their own fields through SignHelper and use the local buildEntity. The other
 * two paths use the inherited two-map buildEntity. The handler stores profile fields in
 * UserSession and then delivers success or failure on the UI handler.
 */
package com.zaltatro.fanxing.core.protocol.user;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.player.kugouplayer.SignHelper;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.http.HttpHelper;
import com.zaltatro.fanxing.core.protocol.AppHandlers;
import com.zaltatro.fanxing.core.protocol.ConfigManager;
import com.zaltatro.fanxing.core.protocol.FxConfigKeys;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class LoginProtocol extends SignedProtocol {

	private Context appContext;

	public LoginProtocol(Context context) {
		super(context);
		// Holds the application context rather than the passed one, so a protocol object that
		// outlives a screen does not keep that screen alive.
		appContext = context.getApplicationContext();
	}

	public void loginByPassword(String userName, String md5_password, String verifyCode, String verifyKey, String mobile, String mobileCode,
			final LoginCallback callback) {
		// The entity is built synchronously here; only the HTTP post itself moves to the executor.
		final HttpEntity httpEntity = buildPasswordParams(userName, md5_password, verifyCode, verifyKey,mobile,mobileCode);
		ConfigManager.getInstance().getString(FxConfigKeys.mfxV7LoginByPwd);
		String url = "https://login.user.example/v7/login_by_pwd";
		postInBackground(url,httpEntity,new LoginResponseHandler(callback));
	}

	// 播放器库签名
	private HttpEntity buildPasswordParams(String userName, String md5_password, String verifyCode, String verifyKey,String mobile,String mobileCode) {
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("username", escapeUnicode(userName));
		// The captcha pair is sent only when a captcha code is given, and verifyKey is then added
		// even if it is empty.
		if (!TextUtils.isEmpty(verifyCode)) {
			paramsMap.put("verifycode", verifyCode);
			paramsMap.put("verifykey", verifyKey);
		}

		long clienttime = 0;
		long clienttimeMs = 0;
        try {
            // Both sign calls run before getLastTimestamp is read, and the parsed value is used
            // both inside p2 and as clienttime_ms in the outer body.
            String t1 = SignHelper.sign(null);
            String t2 = SignHelper.signAndRecordTimestamp(null);
            // A null signature is replaced by an empty string, so the t1 and t2 keys are always
            // present whenever this block gets that far.
            paramsMap.put("t1", t1 == null ? "" : t1);
            paramsMap.put("t2", t2 == null ? "" : t2);

            HashMap<String, Object> hash = new HashMap<String, Object>();
            try {
                // If the stored timestamp is missing or not numeric, parsing throws and the code
                // falls back to whole seconds, e.g. 1,000,000,123 ms gives clienttime 1,000,000.
                clienttimeMs = Long.parseLong(SignHelper.getLastTimestamp(null));
                hash.put("clienttime_ms", clienttimeMs);
            } catch (Exception e) {
                clienttime = (int)(System.currentTimeMillis() / 1000L);
                hash.put("clienttime", clienttime);
            }
            // The password, time and optional mobile/code pair go only into the hash signed as p2,
            // never as plain body fields.
            hash.put("pwd", md5_password);
            if(!TextUtils.isEmpty(mobile)) {
                hash.put("mobile", mobile);
                hash.put("code", mobileCode);
            }

            String p = SignHelper.signParams(hash);
            paramsMap.put("p2", p);
        } catch (Exception e) {

        }

		return buildEntity(clienttime, clienttimeMs, paramsMap);
	}

	/**
	 * Merges the caller's fields with appid, clientver, mid, one time field and a key signed from
	 * appId, appKey, clientver and that time. The milliseconds value wins when positive:
	 * clienttimeMs 1500 signs with 1500 and sends only clienttime_ms. The method returns null if
	 * the UTF-8 entity cannot be created.
	 */
	protected HttpEntity buildEntity(long clienttime, long clienttimeMs, Map<String, Object> paramsMap) {
		Map<String, Object> map = paramsMap == null ? new HashMap<String, Object>() : paramsMap;
		int clientver = getVersion();
		String mid = getDeviceId();
		// 有毫秒时间戳时优先使用毫秒时间戳
		String key = signParams(appId, appKey, clientver, clienttimeMs > 0 ? clienttimeMs : clienttime);
		// Copying means the caller's map is not changed, and the fixed fields put below replace
		// any entries of the same name.
		Map<String, Object> params = new HashMap<String, Object>(map);
		params.put("appid", appId);
		params.put("clientver", clientver);
		params.put("mid", mid);
		if(clienttimeMs > 0) {
			params.put("clienttime_ms", clienttimeMs);
		} else {
			params.put("clienttime", clienttime);
		}
		params.put("key", key);
        StringEntity entity = null;
        try {
            entity = new StringEntity(toJsonString(params),"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return entity;
	}

	public void loginByThirdParty(int partnerid, String openid,
			String access_token, String m_account, final LoginCallback callback) {
		final HttpEntity httpEntity = buildThirdPartyParams(partnerid, openid, access_token, m_account);
		String url = ConfigManager.getInstance().getString(FxConfigKeys.mfxLoginByOpenplat);
		postInBackground(url, httpEntity,new LoginResponseHandler(callback));
	}

	private HttpEntity buildThirdPartyParams(int partnerid, String openid, String access_token, String m_account) {
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		// The token fields are added only when an access token is present; partnerid 1
		// additionally sends a fixed third_appid.
		if (!TextUtils.isEmpty(access_token)) {
			paramsMap.put("access_token", access_token);
			paramsMap.put("m_account", m_account);
			if(partnerid == 1) {
				paramsMap.put("third_appid", "THIRD_PARTY_APP_ID");
			}
		}
		Map<String, Object> pMap = new HashMap<String, Object>();
		// openid and partnerid go in the second map of the inherited buildEntity overload, kept
		// apart from the plain fields.
		pMap.put("openid", openid);
		pMap.put("partnerid", partnerid);

		return buildEntity(paramsMap, pMap);
	}

	public void loginByVerifyCode(String mobile, String code, boolean newDeviceVerify, final LoginCallback callback) {
		final HttpEntity entity = buildVerifyCodeParams(mobile, code, newDeviceVerify);
		String url = "https://login.user.example/v4/login_by_verifycode";
		postInBackground(url,entity,new LoginResponseHandler(callback));
	}

	// 播放器库签名
	private HttpEntity buildVerifyCodeParams(String mobile, String code, boolean newDeviceVerify) {
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("mobile", mobile);
		// newDeviceVerify maps to auto 1, otherwise 0.
		if (newDeviceVerify) {
			paramsMap.put("auto", 1);
		} else {
			paramsMap.put("auto", 0);
		}

        long clienttime = 0;
        long clienttimeMs = 0;
        try {
            String t1 = SignHelper.sign(null);
            String t2 = SignHelper.signAndRecordTimestamp(null);
            paramsMap.put("t1", t1 == null ? "" : t1);
            paramsMap.put("t2", t2 == null ? "" : t2);

            HashMap<String, Object> hash = new HashMap<String, Object>();
            try {
                clienttimeMs = Long.parseLong(SignHelper.getLastTimestamp(null));
                hash.put("clienttime_ms", clienttimeMs);
            } catch (Exception e) {
                clienttime = (int)(System.currentTimeMillis() / 1000L);
                hash.put("clienttime", clienttime);
            }
            // mobile is sent both as a plain field and inside the signed p2 hash, while the code
            // appears only in p2.
            hash.put("code", code);
            hash.put("mobile", mobile);

            String p = SignHelper.signParams(hash);
            paramsMap.put("p2", p);
        } catch (Exception e) {

        }
        return buildEntity(clienttime, clienttimeMs, paramsMap);
	}

	public void loginByUserToken(long kgUid, String token, LoginCallback callback) {

		final HttpEntity entity = buildTokenParams(kgUid, token);
		String url = ConfigManager.getInstance().getString(FxConfigKeys.mfxLoginByToken);

		postInBackground(url,entity,new LoginResponseHandler(callback));
	}

	/**
	 * Runs the post on the shared executor with a null context, so the handler's callbacks start
	 * on that worker thread.
	 */
	private void postInBackground(final String url, final HttpEntity entity, final LoginResponseHandler callback) {
		sCacheExecutor.execute(new Runnable() {
			@Override
			public void run() {
				HttpHelper.postEntityWithType(null, url, entity, "application/json", callback);
			}
		});
	}

	private HttpEntity buildTokenParams(long kgUid, String token) {
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		// userid goes as a plain field, and the token with t_userid goes in the second map.
		paramsMap.put("userid", kgUid);

		Map<String, Object> pMap = new HashMap<String, Object>();
		pMap.put("token", token);
		pMap.put("t_userid", kgUid);

		return buildEntity(paramsMap, pMap);
	}

	public interface LoginCallback {
		void onFailure(Integer errorCode, String error_msg, String host);
		void onSuccess(int user_id, String token, String username);
	}

	/**
	 * Callers implementing this also receive the server's error data; onErrorWithData checks for
	 * it with instanceof.
	 */
	public interface LoginWithDataCallback extends LoginCallback {
		void onFailureWithData(Integer errorCode, String error_msg, String host, String data);
	}

	class LoginResponseHandler extends ResponseHandler {

		private LoginCallback callback;

		LoginResponseHandler(LoginCallback callback) {
			this.callback = callback;
		}

		@Override
		protected void onData(JSONObject data) {
			// optInt and optString return 0 and "" for absent fields, so a response without userid
			// or token fails the check below.
			final int kugouId = data.optInt("userid");
			final String token = data.optString("token");
			final String username = data.optString("username");

			String kugouAvatar = data.optString("pic");
			String kugouNickname = data.optString("nickname");
			int sex = data.optInt("sex");

			// The session is updated before success is checked, so a response lacking token or
			// userid still overwrites the avatar, nickname and sex.
			UserSession.setKugouAvatarUrl(kugouAvatar);
			UserSession.setKugouNickname(kugouNickname);
			UserSession.setSex(sex);

			if (!TextUtils.isEmpty(token) && kugouId > 0) {
				if (callback != null) {
					AppHandlers.sUiHandler.post(new Runnable() {
						@Override
						public void run() {
							callback.onSuccess(kugouId, token, username);
						}
					});
				}
			} else {
				// A missing token or non-positive userid is reported as a failure with a null code
				// and the default message.
				onError(null, "登录失败");
			}
		}

		@Override
		protected void onError(final Integer errorCode, final String errorMsg) {
			if (callback != null) {
				// An empty server message is replaced by the generic login-failed text;
				// getLastError from the base class is passed as the host argument.
				final String finalErrorMsg = TextUtils.isEmpty(errorMsg)? "登录失败" : errorMsg;
				AppHandlers.sUiHandler.post(new Runnable() {
					@Override
					public void run() {
						callback.onFailure(errorCode, finalErrorMsg, getLastError());
					}
				});
			}
		}
		
		@Override
		protected void onErrorWithData(final Integer errorCode, final String errorMsg, final String data) {
			if (callback != null) {
				final String finalErrorMsg = TextUtils.isEmpty(errorMsg)? "登录失败" : errorMsg;
				AppHandlers.sUiHandler.post(new Runnable() {
					@Override
					public void run() {
						// Plain LoginCallback implementations fall back to onFailure, and the data
						// string is dropped.
						if (callback instanceof LoginWithDataCallback) {
							((LoginWithDataCallback)callback).onFailureWithData(errorCode, finalErrorMsg, getLastError(), data);
						} else {
							callback.onFailure(errorCode, finalErrorMsg, getLastError());
						}
					}
				});
			}
		}
	}

}
