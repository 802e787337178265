/*
 * Same reporting pipeline as EventReporter, with a single entry point. reportEvent builds
 * action_id, p1, p2 and the caller's extras. sendRequest adds common fields, writes the map as
 * flat JSON and prepends a signature line made with this class's own key. It posts without a
 * Context to the same report URL and ignores the response.
 */
package com.zaltatro.fanxing.core.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.config.AppConfig;
import com.zaltatro.fanxing.core.common.http.HttpHelper;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.common.utils.NetworkUtils;
import com.zaltatro.shortvideo.common.util.DeviceIdentifier;
import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.ConvertUtil;
import com.zaltatro.shortvideo.common.util.Md5Util;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

/**
 * @ClassName: LiveEventReporter
 * @Description: 上报Biz数据埠
 */
public class LiveEventReporter {

	private static String contentType = "application/x-www-form-urlencoded";
	
	/**
	 * Shared handler that does nothing; responses and errors are discarded.
	 */
	private static AsyncHttpResponseHandler emptyResponseHandler = new AsyncHttpResponseHandler(){
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		}
		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		} 
	};
	
	/**
	 * 说明：用户行为页面上报
	 */
	public static void reportEvent(Context context, String eventId, String p1, String p2, Map<String, String> extraMap) {
		Map<String, String> map = new HashMap<String, String>();
		putIfNotEmpty(map, "action_id", eventId);
		// Null p1 and p2 become empty strings, so both keys are always present.
		putIfNotEmpty(map, "p1", p1 != null ? p1 : "");
		putIfNotEmpty(map, "p2", p2 != null ? p2 : "");	
		// Extras can replace action_id, p1 or p2, and a null map makes putAll throw.
		map.putAll(extraMap);
		send(context, map);
	}

	private static void send(Context context, Map<String, String> params) {
		sendRequest(context, params);
	}

	/**
	 * Every request goes out with a null Context and the shared empty handler.
	 */
	private static void sendRequest(Context context, Map<String, String> params) {
		params = addCommonParams(params);
		String jsonBody = buildJsonBody(params);
		
		jsonBody = signContent(jsonBody) + "\n" + jsonBody;
		
	    StringEntity entity;
		try {
			entity = new StringEntity(jsonBody, "UTF-8");
			HttpHelper.postEntity(null, AppConfig.getBiReportUrl(), entity, contentType, emptyResponseHandler);
		}catch(UnsupportedEncodingException uee) {
			FxLogger.errorWithArgs("BiKugouLiveAgent", "onEvent eventId=%s,exception=%s", params.get("action_id"), uee.getMessage());
		}	
	}
	
	/**
	 * 说明：添加公共参数
	 * @param params 参数Map
	 */
	private static Map<String, String> addCommonParams(Map<String, String> params){
		// Differs from EventReporter's set: there is no uuid, device_device, device_brand or
		// device_manufacturer, and deviceid2 is added.
		Map<String, String> map = params == null ? new HashMap<String, String>() : params;
		putIfNotEmpty(map, "version", String.valueOf(SdkFacade.getVersionCode()));
		putIfNotEmpty(map, "sysVersion", String.valueOf(android.os.Build.VERSION.SDK_INT));
		putIfNotEmpty(map, "platform", "1");
		putIfNotEmpty(map, "is_sdk", "0");
		putIfNotEmpty(map, "device", SdkFacade.getDeviceId());
		putIfNotEmpty(map, "muuid", SdkFacade.getMacAddress());
		putIfNotEmpty(map, "action_time", String.valueOf(AndroidUtils.getCurrentTimeSeconds()));
		putIfNotEmpty(map, "channel", String.valueOf(SdkFacade.getChannelId()));
		putIfNotEmpty(map, "islogin", UserSession.isLoggedIn() ? "1" : "0");
		putIfNotEmpty(map, "kugou_id", String.valueOf(UserSession.getKugouId()));
		putIfNotEmpty(map, "fanxi_id", String.valueOf(UserSession.getUserId()));
		putIfNotEmpty(map, "device_model", android.os.Build.MODEL);
		putIfNotEmpty(map, "device_net", NetworkUtils.getNetworkType(SdkFacade.getApplication()));
		putIfNotEmpty(map, "device_ip", NetworkUtils.getIpAddress(true));
		
		putIfNotEmpty(map, "mid", SdkFacade.getAndroidId());
		// Joins the converted serial number and a device UUID with '$'; concatenation always
		// yields a non-null string, so this key is always added.
		putIfNotEmpty(map, "deviceid2",
				ConvertUtil.convert(SdkFacade.getSerialNumber())
						+ "$"
						+ DeviceIdentifier.getDeviceUuid(SdkFacade
								.getApplication()));
		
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

		// Each value is written as a quoted string exactly as held in the map, so numeric fields
		// go out as text.
		for (Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator(); iterator.hasNext();) {
			Map.Entry<String, String> entry = iterator.next();
			String key = entry.getKey();
			String value = entry.getValue();
			builder.append("\"").append(key).append("\":\"").append(value).append("\",");
		}

		// Drops the trailing comma; the size check above guarantees at least one entry.
		builder.deleteCharAt(builder.length() - 1);
		builder.append("}");

		return builder.toString();
	}

	/**
	 * 说明：签名描述
	 */
	private static String signContent(String jsonbody) {
		// Same scheme as EventReporter's signature but with a different key, so the two classes
		// sign an identical body differently.
		long t = System.currentTimeMillis() / 1000;
		String mid = "YOUR_LIVE_BI_SIGN_KEY";
		String md5Str = Md5Util.md5(jsonbody + mid + t);
		String hexT = Long.toHexString(t);
		return md5Str + hexT;
	}

	private static void putIfNotEmpty(Map<String, String> params,  String key, Object value) {
		// Only empty keys and null values are skipped, and values are stored through toString.
		if (!TextUtils.isEmpty(key) && value != null) {
			String paramValue = value.toString();
			params.put(key, paramValue);
		}
	}

}
