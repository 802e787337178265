/*
 * Wraps several user-service POSTs: changing the login phone by uid and password, a variant keyed
 * by an int userid with a caller-supplied token, and fetches of bind info and unified user info.
 * Each public request method fills parameter maps, hands them to a SignedProtocol builder, and
 * passes the entity to sendRequest, which runs the POST from sCacheExecutor. MobileResponseHandler
 * posts the data object or the error code and message to MobileCallback on AppHandlers.sUiHandler.
 * buildBindParams and buildUserInfoParams are public, so callers can also build these entities
 * themselves.
 */
package com.zaltatro.fanxing.core.protocol.user;

import android.content.Context;

import com.zaltatro.fanxing.core.common.http.HttpHelper;
import com.zaltatro.fanxing.core.protocol.AppHandlers;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

public class MobileLoginProtocol extends SignedProtocol {
	private Context appContext;

	public MobileLoginProtocol(Context context) {
		super(context);
		this.appContext = context.getApplicationContext(); 
	}
	
	/**
	 * 修改登录手机号
	 * 
	 * @param kgUid
	 *            :uid
	 * @param md5Password
	 *            :修改登录手机号需要验证老用户的登录密码
	 * @param mobile
	 *            :手机号
	 * @param mobileCode
	 *            :验证码
	 * @param callback
	 *            :返回
	 */
	public void updateLoginMobile(long kgUid, String md5Password, String mobile, String mobileCode, MobileCallback callback) {
		HttpEntity entity = buildMobileParams(kgUid, md5Password, mobile, mobileCode);
		String url = "https://update.user.service.example/v1/update_login_mobile";
		sendRequest(url,entity, new MobileResponseHandler(callback));
	}
	
	public void updateLoginMobileYk(int userid, String md5Password, String mobile, String mobileCode, String token, MobileCallback callback) {
		HttpEntity entity = buildMobileParamsYk(userid, md5Password, mobile, mobileCode,token);
		String url = "https://update.user.service.example/v1/update_login_mobile_yk";
		sendRequest(url,entity, new MobileResponseHandler(callback));
	}

	/**
	 * Unlike the V2 builder in MobileChangeProtocol, this puts pwd even when it is empty or null,
	 * and it adds no token.
	 */
	private HttpEntity buildMobileParams(long kgUid, String md5Password, String mobile, String mobileCode) {
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("userid", kgUid);
		paramsMap.put("mobile", mobile);
		Map<String, Object> pMap = new HashMap<String, Object>();
		pMap.put("pwd", md5Password);
		pMap.put("code", mobileCode);
	
		return buildEntity(paramsMap, pMap);
	}
	
	/**
	 * The token goes in its own third map passed to buildTokenEntity, separate from pwd and code.
	 */
	private HttpEntity buildMobileParamsYk(int userid, String md5Password, String mobile, String mobileCode, String token) {
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("userid", userid);
		paramsMap.put("mobile", mobile);
		Map<String, Object> pMap = new HashMap<String, Object>();
		pMap.put("pwd", md5Password);
		pMap.put("code", mobileCode);
		Map<String, Object> p_tokenMap = new HashMap<String, Object>();
		p_tokenMap.put("token", token);
		
		return buildTokenEntity(paramsMap, pMap, p_tokenMap);
	}
	
	/**
	 * 获取绑定信息
	 * 
	 * @param kgUid
	 *            :uid
	 * @param token
	 *            :登录token
	 * @param callback
	 *            :返回
	 */
	public void requestBindInfo(long kgUid, String token, MobileCallback callback) {
		HttpEntity entity = buildBindParams(kgUid, token);
		String url = "https://userinfo.user.service.example/get_bind";
		sendRequest(url,entity, new MobileResponseHandler(callback));
	}

	public HttpEntity buildBindParams(long kgUid, String token) {
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("userid", kgUid);
		// Here token sits in the same map as userid and the second map is null, unlike
		// buildUserInfoParams, which puts token in the second map.
		paramsMap.put("token", token);
		
		return buildEntity(paramsMap, null);
	}
	
	/**
	 * 统一获取用户信息接口
	 */
	public void requestUserInfo(int userid, int type, String token, MobileCallback callback) {
		// The type value is sent as given; nothing here checks its range.
		HttpEntity entity = buildUserInfoParams(userid,type, token);
		String url = "https://userinfo.user.service.example/get_user_info";
		sendRequest(url,entity, new MobileResponseHandler(callback));
	}
	
	/**
	 * Each request method creates a new MobileResponseHandler, and the entity is already built on
	 * the calling thread before the task is queued.
	 */
	private void sendRequest(final String url, final HttpEntity entity,final MobileResponseHandler callback){
		sCacheExecutor.execute(new Runnable() {
			@Override
			public void run() {
				HttpHelper.postEntityWithType(null, url, entity, "application/json",callback);
			}
		});
	}
	
	public HttpEntity buildUserInfoParams(int userid, int type, String token){
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("userid", userid);
		paramsMap.put("type", type);
		Map<String, Object> pMap = new HashMap<String, Object>();
		pMap.put("token", token);
		
		return buildEntity(paramsMap, pMap);
	}

	public interface MobileCallback {
		void onSuccess(JSONObject data);

		void onError(int code, String msg);
	}

	static class MobileResponseHandler extends ResponseHandler {
		private MobileCallback callback;

		MobileResponseHandler(MobileCallback callback) {
			this.callback = callback;
		}

		@Override
		protected void onData(final JSONObject data) {
			// With a null callback nothing is posted, for either success or error.
			if (callback != null) {
				AppHandlers.sUiHandler.post(new Runnable() {
					@Override
					public void run() {
						// The whole data object is handed to onSuccess, and reading fields from it
						// is left to the callback.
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
						callback.onError(errorCode,errorMsg);
					}
				});
			}
		}
	}
}
