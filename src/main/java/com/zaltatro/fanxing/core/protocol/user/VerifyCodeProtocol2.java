/*
 * Requests an SMS verification code and checks a code the user entered. Both operations reject an
 * empty mobile number first and then call ensureLoggedIn, which tests only network availability.
 * They then build an entity with the inherited two-map buildEntity and post it on the background
 * executor. sendCode may replace its URL with the first retry address from AckRetryManager. The
 * send handler posts its results to the UI handler, while the check handler calls its callback
 * directly on the thread that delivers the response.
 */
package com.zaltatro.fanxing.core.protocol.user;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.fanxing.core.ack.report.AckRetryManager;
import com.zaltatro.fanxing.core.ack.report.AckRetryMode;
import com.zaltatro.fanxing.core.common.http.HttpHelper;
import com.zaltatro.fanxing.core.protocol.AppHandlers;
import com.zaltatro.shortvideo.common.base.SdkFacade;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

public class VerifyCodeProtocol2 extends SignedProtocol {

	public VerifyCodeProtocol2(Context context) {
		super(context);
	}

	/**
	 * 发送短信
	 */
	public void sendCode(String mobile, int businessId, String verifyCode, String verifyKey, SendCodeCallback callback) {
		// Delegates with an empty account, so username is sent as an empty string.
		sendCode(mobile,businessId,verifyCode,verifyKey,"",callback);
	}

	/**
	 * 发送短信
	 */
	public void sendCode(final String mobile, final int businessId, String verifyCode, String verifyKey, String account, SendCodeCallback callback) {
		// An empty mobile fails at once on the caller's thread with error code 0.
		if (TextUtils.isEmpty(mobile)) {
			if (callback != null) {
				callback.onFailure(0, "手机号为空");
			}

		} else if (ensureLoggedIn(callback, true)) {
			Map<String, Object> paras = new HashMap<String, Object>();
			paras.put("mobile", mobile);
			paras.put("businessid", businessId);
			paras.put("username", account);
			// The captcha pair is added only when a captcha code is present.
			if(!TextUtils.isEmpty(verifyCode)) {
				paras.put("verifycode",verifyCode);
				paras.put("verifykey",verifyKey);
			}
			// The handler is created with an empty key string.
			final ResponseHandler resp = new SendCodeResponseHandler("",callback);

			Map<String, Object> pMap = new HashMap<String, Object>();
			// mobile is sent as a plain field and also in the second map passed to buildEntity.
			pMap.put("mobile", mobile);

			final HttpEntity entity = buildEntity(paras, pMap);
			sCacheExecutor.execute(new Runnable() {
				@Override
				public void run() {
					String url = "https://verifycode.service.example/v3/send_mobile_code";
					// 有重试配置时改用重试地址
					List<AckRetryMode> retryModes = AckRetryManager.getInstance().getRetryModes(url);
					if (retryModes != null && !retryModes.isEmpty()) {
						url = retryModes.get(0).getRecord().url;
					}
					HttpHelper.postEntityWithType(FxApplication.appContext, url, entity, "application/json", resp);
				}
			});
		}
	}


	/**
	 * 检测校验码
	 */
	public void checkCode(String mobile, int businessId, String mobileCode, CheckCodeCallback callback) {
		if (TextUtils.isEmpty(mobile)) {
			if (callback != null) {
				callback.onFailure("手机号为空");
			}
		} else if (businessId < 1 || businessId > 5) {
			if (callback != null) {
				callback.onFailure("业务ID：1注册;2绑定手机号;3手机找回密码;4验证旧手机号5登录");
			}
		} else if (ensureLoggedIn(callback, true)) {
			String url = "https://verifycode.service.example/v1/check_mobile_code";
			final HttpEntity entity = buildCheckParams(mobile, businessId, mobileCode);
			final ResponseHandler resp = new CheckCodeResponseHandler(callback);

			// A final copy is needed because the anonymous Runnable can only capture final locals.
			final String finalUrl = url;
			sCacheExecutor.execute(new Runnable() {
				@Override
				public void run() {
					HttpHelper.postEntityWithType(FxApplication.appContext, finalUrl, entity, "application/json", resp);
				}
			});

		}
	}

	private HttpEntity buildCheckParams(String mobile, int businessid, String code) {
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("mobile", mobile);
		paramsMap.put("businessid", businessid);

		Map<String, Object> pMap = new HashMap<String, Object>();
		pMap.put("code", code);

		return buildEntity(paramsMap, pMap);
	}
	/**
	 * Returns false when no network is available, after telling a SendCodeCallback or
	 * CheckCodeCallback through onNotLoggedIn; a callback of any other type is not notified. With
	 * asyncResponse true the notice runs at once on the calling thread, otherwise it is posted to
	 * the UI handler; both callers here pass true.
	 */
	private static boolean ensureLoggedIn(final Object callback, boolean asyncResponse) {

		if (!SdkFacade.isNetworkAvailable()) {
			if (callback != null) {
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						if (callback instanceof SendCodeCallback) {
							((SendCodeCallback)callback).onNotLoggedIn();
							
						} else if (callback instanceof CheckCodeCallback) {
							((CheckCodeCallback)callback).onNotLoggedIn();
						}
					}
				};
				if (asyncResponse) {
					runnable.run();
				} else {
					postToUi(runnable);
				}
			}
			return false;
		}

		return true;
	}

	private static void postToUi(Runnable runnable) {
		sUiHandler.post(runnable);
	}

	static class SendCodeResponseHandler extends ResponseHandler {
		private String aesKey;
		private SendCodeCallback callback;

		SendCodeResponseHandler(String aesKey, SendCodeCallback callback) {
			this.aesKey = aesKey;
			this.callback = callback;
		}

		@Override
		protected void onData(JSONObject data) {
			data.optString("msg");
			// optInt gives 0 for an absent count or businessid.
			final int count = data.optInt("count");
			final int businessid = data.optInt("businessid");
			if (callback != null) {
				AppHandlers.sUiHandler.post(new Runnable() {
					@Override
					public void run() {
						callback.onSendSuccess(count, businessid);
					}
				});
			}
		}

		@Override
		protected void onError(final Integer errorCode, String errorMsg) {
			if (callback != null) {
				// Codes -1 and 20010 get fixed messages; any other code keeps the server message,
				// or the default text if that is empty.
				if (errorCode == -1) {
					errorMsg = "网络异常";
				}
				if (errorCode == 20010) {
					errorMsg = "请填写有效的手机号码";
				}
				final String finalErrorMsg = TextUtils.isEmpty(errorMsg) ? "请求验证码失败" : errorMsg;
				AppHandlers.sUiHandler.post(new Runnable() {
					@Override
					public void run() {
						// A null code is reported as 0.
						callback.onFailure(errorCode == null? 0 : errorCode, finalErrorMsg);
					}
				});
			}
		}
	}
	static class CheckCodeResponseHandler extends ResponseHandler {

		private CheckCodeCallback callback;

		public CheckCodeResponseHandler(CheckCodeCallback callBack) {
			callback = callBack;
		}

		@Override
		protected void onData(JSONObject data) {
			// This callback is not posted to the UI handler, so it runs on whichever thread the
			// response arrives on.
			if (callback != null) {
				callback.onSuccess();
			}
		}

		@Override
		protected void onError(final Integer errorCode,final String error_msg) {
			if (callback != null) {
				callback.onFailure(error_msg);
			}
		}
	}
	public interface SendCodeCallback {
		void onSendSuccess(int count, int businessId);
		void onFailure(int errorCode, String errorMsg);
		void onNotLoggedIn();
	}
	
	public interface CheckCodeCallback {
		void onSuccess();
		void onFailure(String errorMsg);
		void onNotLoggedIn();
	}
}
