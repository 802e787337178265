/*
 * Posts a user id and token to the check-update endpoint and relays the outcome through
 * CheckUpdateCallback. checkUpdate builds the entity on the calling thread and sends it from
 * sCacheExecutor, and CheckUpdateResponseHandler receives the raw text reply. The handler parses
 * the JSON itself: status 1 hands the "data" field to onSuccess. Any other status, an empty body,
 * unparsable JSON or a transport failure becomes a code and message for onError. Both callbacks
 * are posted to AppHandlers.sUiHandler.
 */
package com.zaltatro.fanxing.core.protocol.user;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.http.HttpHelper;
import com.zaltatro.fanxing.core.protocol.AppHandlers;
import com.loopj.android.http.TextHttpResponseHandler;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.HttpResponseException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckUpdateProtocol extends SignedProtocol {

	public CheckUpdateProtocol(Context context) {
		super(context);
	}

	public void checkUpdate(long kgUid, String token, CheckUpdateCallback callback) {
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("userid", kgUid);
		Map<String, Object> pMap = new HashMap<String, Object>();
		pMap.put("token", token);
		
		// userid goes in the first map and token in the second.
		final HttpEntity entity = buildEntity(paramsMap, pMap);
		sCacheExecutor.execute(new Runnable() {
			@Override
			public void run() {
				HttpHelper.postEntityWithType(null, "https://userinfo.user.service.example/check_update", entity, "application/json",new CheckUpdateResponseHandler(callback));
			}
		});
	}
	
	/**
	 * onSuccess receives the "data" field as a string. If that field is absent, it receives "".
	 */
	public interface CheckUpdateCallback {
		void onSuccess(String data);
		void onError(int code, String msg);
	}
	
	static class CheckUpdateResponseHandler extends TextHttpResponseHandler{
		private CheckUpdateCallback callback;
		/**
		 * Records which path produced the last error: E1 for the transport default, E3 for an HTTP
		 * status error, E2 for an unparsable body and E5 for a status other than 1.
		 */
		String errorTag ;

		CheckUpdateResponseHandler(CheckUpdateCallback callback) {
			this.callback = callback;
		}
		
		protected void onDataSuccess(final String data) {
			if (callback != null){
				AppHandlers.sUiHandler.post(new Runnable() {
					@Override
					public void run() {
						callback.onSuccess(data);
					}
				});
			}
		}
		
		protected void onErrorResult(final Integer errorCode, final String errorMsg) {
			if (callback != null) {
				AppHandlers.sUiHandler.post(new Runnable() {
					@Override
					public void run() {
						callback.onError(errorCode, errorMsg);
					}
				});
			} 
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			// These defaults stay when throwable is null or of an unlisted type, giving code
			// 100000 with an empty message.
			int errorCode = 100000;
			String errorMsg = "";
			errorTag = "E1";
			if (throwable != null) {
				if (throwable instanceof ConnectTimeoutException || throwable instanceof SocketTimeoutException) {
					errorCode = 100001;
					errorMsg = "请求超时";
				} else if (throwable instanceof HttpResponseException) {
					// For an HTTP error response the HTTP status itself becomes the code, for
					// example 404, unlike the fixed 1000xx codes of the other branches.
					errorCode = statusCode;
					errorMsg = "连接服务器失败,请稍候再试";
					errorTag = "E3";
				} else if (throwable instanceof HttpHostConnectException) {
					errorCode = 100003;
					errorMsg = "连接服务器失败,请稍候再试";
				} else if (throwable instanceof UnknownHostException) {
					errorCode = 100002;
					errorMsg = "连接服务器失败,请稍候再试";
				}
			}
			onErrorResult(errorCode, errorMsg);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			if (TextUtils.isEmpty(responseString)) {
				// An empty body is treated as an error with code -1 and no message.
				onErrorResult(-1, "");
			} else {
				try {
					JSONObject response = new JSONObject(responseString);
					// status 1:接口正常
					if (response.optInt("status") == 1) {
						// optString returns "" when data is absent, and a nested object or array
						// comes back as its JSON text.
						String data = response.optString("data");
						onDataSuccess(data);
					} else {
						// A missing error_code becomes -1, and the message comes from
						// SignedProtocol.getErrorMessage. For example, {"status":0,"error_code":5}
						// reports code 5 with that mapped text.
						int error_code = response.optInt("error_code", -1);
						final String errorMsg = SignedProtocol.getErrorMessage(error_code);
						String data = response.optString("data");
						errorTag = "E5";
						if (!TextUtils.isEmpty(data) && !data.trim().equals("null")) {
                            onErrorResult(error_code,errorMsg);
                        } else {
                            onErrorResult(error_code,errorMsg);
                        }
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
					errorTag = "E2";
					// Parse failures report -1 with the JSONException's message.
					onErrorResult(-1, e.getMessage());
				}
				
			}
		}
		
	}

}
