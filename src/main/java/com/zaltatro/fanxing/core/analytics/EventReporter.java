/*
 * Sends one analytics event per call as an HTTP POST. Each reportEvent overload fills a map with
 * action_id, p1 and p2, plus caller extras or rid and aid ids. sendRequest then adds device, app
 * and account fields and writes the map as a flat JSON object. It prefixes that object with a
 * signature line and posts it through HttpHelper to the configured report URL. Responses go to a
 * shared handler that does nothing. Common fields are put after the caller's values, so one with a
 * non-null value replaces an extra entry under the same key.
 */
package com.zaltatro.fanxing.core.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.config.AppConfig;
import com.zaltatro.fanxing.core.common.http.HttpHelper;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.common.utils.NetworkUtils;
import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.Md5Util;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

/**
 * @ClassName: EventReporter
 * @Description: 上报Biz数据埠
 */
public class EventReporter {

	private static String contentType = "application/x-www-form-urlencoded";
	
	/**
	 * Shared by every request; both callbacks are empty, so failures are neither retried nor
	 * logged.
	 */
	private static AsyncHttpResponseHandler emptyResponseHandler = new AsyncHttpResponseHandler(){
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		}
		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		} 
	};
	
	public static void reportEvent(Context context, String eventId) {
		reportEvent(context, eventId, null);
	}
	
	public static void reportEvent(Context context, String eventId, String p1) {
		reportEvent(context, eventId, p1, null);
	}
	
	public static void reportEvent(Context context, String eventId, String p1, String p2) {
		Map<String, String> map = new HashMap<String, String>();
		putIfNotEmpty(map, "action_id", eventId);
		// Null p1 and p2 become empty strings, so these keys are always sent; putIfNotEmpty skips
		// only null values, not empty ones.
		putIfNotEmpty(map, "p1", p1 != null ? p1 : "");
		putIfNotEmpty(map, "p2", p2 != null ? p2 : "");
		send(context, map);
	}
	
	/**
	 * 说明：用户行为页面上报
	 */
	public static void reportEvent(Context context, String eventId, String p1, String p2, Map<String, String> extraMap) {
		Map<String, String> map = new HashMap<String, String>();
		putIfNotEmpty(map, "action_id", eventId);
		putIfNotEmpty(map, "p1", p1 != null ? p1 : "");
		putIfNotEmpty(map, "p2", p2 != null ? p2 : "");	
		// Extras are copied after the fixed keys, so an extra named action_id, p1 or p2 replaces
		// them; a null extraMap makes putAll throw.
		map.putAll(extraMap);
		send(context, map);
	}
	
	/**
	 * 说明：用户行为统计
	 * @param eventId Map key: action_id
	 * @param p1 Map key: p1
	 * @param p2 Map key: p2
	 * @param roomId Map key: rid
	 * @param starFxId Map key: aid
	 */
	public static void reportEvent(String eventId, String p1, String p2, long roomId, long starFxId) {
		Map<String, String> map = new HashMap<String, String>();
		putIfNotEmpty(map, "action_id", eventId);
		putIfNotEmpty(map, "p1", p1 != null ? p1 : "");
		putIfNotEmpty(map, "p2", p2 != null ? p2 : "");
		// Ids of zero or less are left out, which is how onEvent ends up sending only the action
		// id plus the common fields.
		if(roomId > 0){
			putIfNotEmpty(map, "rid", roomId);
		}
		if(starFxId > 0){
			putIfNotEmpty(map, "aid", starFxId);
		}
		// No Context is available here, so null is passed on to HttpHelper.
		send(null, map);
	}
	
	/**
	 * 说明：仅上报事件ID
	 */
	public static void onEvent(String eventId) {
		reportEvent(eventId, null, null, 0, 0);
	}

	private static void send(Context context, Map<String, String> params) {
		sendRequest(context, params, emptyResponseHandler);
	}

	private static void sendRequest(Context context, Map<String, String> params, AsyncHttpResponseHandler callback) {
		params = addCommonParams(params);
		String jsonBody = buildJsonBody(params);
		
		// The posted body is the signature, a newline, then the JSON.
		jsonBody = signContent(jsonBody) + "\n" + jsonBody;
		
	    StringEntity entity;
		try {
			entity = new StringEntity(jsonBody, "UTF-8");
			HttpHelper.postEntity(context, AppConfig.getBiReportUrl(), entity, contentType, callback);
		}catch(UnsupportedEncodingException uee) {
			FxLogger.errorWithArgs("BiAgent", "onEvent eventId=%s,exception=%s", params.get("action_id"), uee.getMessage());
		}	
	}
	
	/**
	 * 说明：添加公共参数
	 * @param params 参数Map
	 */
	private static Map<String, String> addCommonParams(Map<String, String> params){
		Map<String, String> map = params == null ? new HashMap<String, String>() : params;
		putIfNotEmpty(map, "version", String.valueOf(SdkFacade.getVersionCode()));
		putIfNotEmpty(map, "sysVersion", String.valueOf(android.os.Build.VERSION.SDK_INT));
		putIfNotEmpty(map, "platform", "1");
		putIfNotEmpty(map, "is_sdk", "0");
		putIfNotEmpty(map, "device", SdkFacade.getDeviceId());
		putIfNotEmpty(map, "mid", SdkFacade.getAndroidId());
		putIfNotEmpty(map, "muuid", SdkFacade.getMacAddress());
		// muuid and uuid carry the same value.
		putIfNotEmpty(map, "uuid", SdkFacade.getMacAddress());
		// Event time in device-clock seconds, taken separately from the signature's own timestamp.
		putIfNotEmpty(map, "action_time", String.valueOf(AndroidUtils.getCurrentTimeSeconds()));
		putIfNotEmpty(map, "channel", String.valueOf(SdkFacade.getChannelId()));
		putIfNotEmpty(map, "islogin", UserSession.isLoggedIn() ? "1" : "0");
		putIfNotEmpty(map, "kugou_id", String.valueOf(UserSession.getKugouId()));
		putIfNotEmpty(map, "fanxi_id", String.valueOf(UserSession.getUserId()));
		putIfNotEmpty(map, "device_device", android.os.Build.DEVICE);
		putIfNotEmpty(map, "device_model", android.os.Build.MODEL);
		putIfNotEmpty(map, "device_brand", android.os.Build.BRAND);
		putIfNotEmpty(map, "device_manufacturer", android.os.Build.MANUFACTURER);
		putIfNotEmpty(map, "device_net", NetworkUtils.getNetworkType(SdkFacade.getApplication()));
		putIfNotEmpty(map, "device_ip", NetworkUtils.getIpAddress(true));
		
		return map;
	}

	/**
	 * 说明：拼装json内容
	 */
	private static String buildJsonBody(Map<String, String> params) {
		if (params == null || params.size() <= 0)
			return "{}";

		StringBuilder builder = new StringBuilder();
		builder.append("{");

		for (Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator(); iterator.hasNext();) {
			Map.Entry<String, String> entry = iterator.next();
			String key = entry.getKey();
			String value = entry.getValue();
			// Every value is written as a quoted string, so numeric fields such as version go out
			// as "123"; keys and values are appended exactly as held in the map.
			builder.append("\"").append(key).append("\":\"").append(value).append("\",");
		}

		// Removes the comma after the last entry; the size check above guarantees there is at
		// least one entry.
		builder.deleteCharAt(builder.length() - 1);
		builder.append("}");

		return builder.toString();
	}

	/**
	 * 说明：签名描述
	 */
	private static String signContent(String jsonbody) {
		// The signature is the MD5 of the JSON, a fixed key and the current second, followed by
		// that same second in hex; for example, t = 4096 appends "1000".
		long t = System.currentTimeMillis() / 1000;
		String mid = "YOUR_BI_SIGN_KEY";
		String md5Str = Md5Util.md5(jsonbody + mid + t);
		String hexT = Long.toHexString(t);
		return md5Str + hexT;
	}

	/**
	 * Skips only empty keys and null values and stores value.toString(), so long ids such as rid
	 * become decimal strings.
	 */
	private static void putIfNotEmpty(Map<String, String> params,  String key, Object value) {
		if (!TextUtils.isEmpty(key) && value != null) {
			String paramValue = value.toString();
			params.put(key, paramValue);
		}
	}

}
