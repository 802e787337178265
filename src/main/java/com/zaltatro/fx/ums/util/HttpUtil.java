/*
 * Posts form-encoded text through Apache HttpClient and turns the reply into a NetworkResponse.
 * postParams runs the chain: buildContent packs a map into a single content={...} field, postData
 * sends it and returns the body or the status code, and parseResponse reads the JSON status field.
 */
package com.zaltatro.fx.ums.util;

import android.text.TextUtils;

import java.net.URLDecoder;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HttpUtil {

	/**	
	 * @param url  http地址
	 * @param post post参数
	 * @return 响应字符串，非200时为状态码，异常时为null
	 */
	public static String postData(String url, String post) {
		CommonUtil.logDebug("ums_network", "url: " + url);
		CommonUtil.logDebug("ums_network", "post: " + post);
		String resultStr = null;
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(url);

		try {
			StringEntity se = new StringEntity(post, "UTF-8");
			se.setContentType("application/x-www-form-urlencoded");
			httppost.setEntity(se);
	
			HttpResponse response = httpclient.execute(httppost);
			int status = response.getStatusLine().getStatusCode();
			CommonUtil.logDebug("ums_network", "status: " + status);
			// Only status 200 yields the URL-decoded body. Any other status returns its code as
			// text, such as "404", and any exception leaves the result null.
			if (status == 200) {
				resultStr = URLDecoder.decode(EntityUtils.toString(response.getEntity()), "UTF-8");
				CommonUtil.logDebug("ums_network", "response: " + resultStr);
			} else {
				resultStr = "" + status;
			}
		} catch (Exception e) {
		}
		return resultStr;
	}
	
	public static NetworkResponse postParams(String uri, Map<String, String> param) {
		String content = buildContent(param);
		String responseText = postData(uri, content);
		return parseResponse(responseText);
	}

	public static class NetworkResponse {
		private boolean success = false;
		private String response = "";

        public boolean getSuccess() {
            return success;
        }
	}
	
	private static String buildContent(Map<String, String> params) {
		String content = "";
		if (params != null && params.size() > 0) {
			StringBuffer sb = new StringBuffer();
			// Keys and values go in verbatim between quotes, in map iteration order: {a=1, b=2}
			// becomes content={"a":"1","b":"2"}. A null or empty map gives an empty string.
			sb.append("content=").append("{");
			Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, String> entry = it.next();
				String key = entry.getKey();
				String value = entry.getValue();
				sb.append("\"").append(key).append("\":").append("\"").append(value).append("\",");
			}
			// Drops the comma after the last pair; the map is non-empty here, so that comma is
			// always present.
			sb.deleteCharAt(sb.length() - 1);
			sb.append("}");
			content = sb.toString();
		}
		return content;
	}
	
	private static NetworkResponse parseResponse(String strResp) {
		NetworkResponse networkResp = new NetworkResponse();
		if (!TextUtils.isEmpty(strResp)) {
			try {
				JSONObject jsonObj = new JSONObject(strResp);
                // optInt returns 0 when status is absent, so a JSON reply without that field
                // counts as success. Non-JSON text, such as a bare status code, fails parsing and
                // stays unsuccessful, as does null or empty input.
                int code = jsonObj.optInt("status");
                networkResp.success = code == 0;
				networkResp.response = strResp;
			} catch (Exception e) {
				CommonUtil.logDebug("ums_network", "Exception: " + e.getMessage());
			}
		}
		return networkResp;
	}
}
