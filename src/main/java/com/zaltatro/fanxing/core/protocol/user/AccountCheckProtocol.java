/*
 * Asks the user service whether an account name is already registered, and reports the answer
 * through AccountCheckCallback. checkAccount first validates the name and the type and checks the
 * network on the calling thread, so those failures reach the callback synchronously. Otherwise it
 * builds a JSON entity and hands the POST to sCacheExecutor. AccountCheckResponseHandler then
 * turns the reply into a boolean or a message and posts it to AppHandlers.sUiHandler.
 */
package com.zaltatro.fanxing.core.protocol.user;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.http.HttpHelper;
import com.zaltatro.fanxing.core.protocol.AppHandlers;
import com.zaltatro.shortvideo.common.base.SdkFacade;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

/**
 * 检查账号是否已注册
 */
public class AccountCheckProtocol extends SignedProtocol {
	private Context appContext;

	public AccountCheckProtocol(Context context) {
		super(context);
		this.appContext = context.getApplicationContext(); 
	}
	
	/**
	 * @param userName
	 *            用户名
	 * @param type
	 *            类型：1 用户名; 2 手机; 3 邮箱
	 * @param callback
	 *            返回
	 */
	public void checkAccount(String userName, int type, AccountCheckCallback callback) {
		// An empty or null name is rejected before the type check, so onError fires on the
		// caller's thread and no request is made.
		if (TextUtils.isEmpty(userName)) {
			if (callback != null) {
				callback.onError( "用户名为空");
			}
			return;
		}
		
		// Only 1, 2 and 3 pass; for example, type 0 or 4 reports the allowed values as the error
		// text.
		if (type < 1 || type > 3) {
			if (callback != null) {
				callback.onError( "类型：1 用户名; 2 手机; 3 邮箱");
			}
			return;
		}

		// With asyncResponse true, onUnavailable runs directly inside this call instead of being
		// posted to a handler.
		if (!isAvailableOrNotify(callback, true)) {
			return;
		}

		final HttpEntity entity = buildCheckParams(userName, type);
		String url;
		{
			url = "http://userinfo.user.service.example/check";
		}
		final String finalUrl = url;
		sCacheExecutor.execute(new Runnable() {
			@Override
			public void run() {
				HttpHelper.postEntityWithType(null, finalUrl, entity, "application/json",new AccountCheckResponseHandler(callback));
			}
		});
	}
	
	private HttpEntity buildCheckParams(String userName, int type){
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("username", userName);
		paramsMap.put("type", type);
		// return_type is always sent as the string "1".
		paramsMap.put("return_type", "1");
		return buildEntity(paramsMap, null);
		
	}

	public interface AccountCheckCallback {
		/**
		 * 检测结果
		 * 
		 * @param isReg 1：已注册; 0：未注册
		 */
		void onResult(boolean isReg);

		void onError(String err);

		void onUnavailable();
	}
	
	/**
	 * Returns true when SdkFacade reports a network. Otherwise it notifies the callback, if there
	 * is one, and returns false so the caller stops. Passing false posts onUnavailable to
	 * sUiHandler instead of running it in place.
	 */
	private static boolean isAvailableOrNotify(final AccountCheckCallback callback, boolean asyncResponse) {
		if (!SdkFacade.isNetworkAvailable()) {
			if (callback != null) {
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						callback.onUnavailable();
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
	
	private static void postToUi(final Runnable runnable) {
		sUiHandler.post(runnable);
	}   
	
	static class AccountCheckResponseHandler extends ResponseHandler {
		private AccountCheckCallback callback;

		AccountCheckResponseHandler(AccountCheckCallback callback) {
			this.callback = callback;
		}

		@Override
		protected void onData(JSONObject data) {
			// optInt yields 0 when isreg is missing or not numeric, so only a value reading as 1
			// counts as registered; a 2 would also read as not registered.
			final int isreg = data.optInt("isreg");
			
			if (callback != null) {
				AppHandlers.sUiHandler.post(new Runnable() {
					@Override
					public void run() {
						callback.onResult(isreg == 1);
					}
				});
			}
		}

		@Override
		protected void onError(final Integer errorCode, final String errorMsg) {
			if (callback != null) {
				// Falls back to a generated message when the server sends none; for example, code
				// 500 becomes "检查失败:500", and a null code gives "检查失败:null".
				final String finalErrorMsg = TextUtils.isEmpty(errorMsg) ? ("检查失败:" + errorCode) : errorMsg;
				AppHandlers.sUiHandler.post(new Runnable() {
					@Override
					public void run() {
						callback.onError(finalErrorMsg);
					}
				});
			}
		}
	}
}
