/*
 * Turns a long URL into a short one through a remote service and caches each result on disk, keyed
 * by the MD5 of the full request URL. A cache hit answers the callback at once on the calling
 * thread. Otherwise the HTTP response is parsed and its data is passed on, or null on any failure.
 */
package com.zaltatro.fanxing.core.protocol.shorturl;

import android.net.Uri;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.http.HttpHelper;
import com.zaltatro.fanxing.core.common.http.RequestParamsCompat;
import com.zaltatro.fanxing.core.protocol.DiskCache;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.shortvideo.common.util.DebugLog;
import com.zaltatro.shortvideo.common.util.Md5Util;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ShortUrlApi {

	public interface ShortUrlCallback {
		void onResult(String shortUrl);
	}

	public static void shortenUrl(String longUrl, final ShortUrlCallback callback) {
		// The md5 parameter hashes a fixed salt joined to the hash of the long URL, taken before
		// spaces are stripped.
		String md5 = Md5Util.md5("SHORT_URL_SALT_PLACEHOLDER" + Md5Util.md5(longUrl));
		RequestParamsCompat params = new RequestParamsCompat();
		params.put("cmid", 5);
		params.put("md5", md5);
		params.put("url", Uri.encode(longUrl.replaceAll(" ", "")));

		String fullUrl = "http://short-url.example/app/?" + params.toString();

		// The key covers all query parameters, so the same long URL always maps to the same cache
		// entry.
		final String key = Md5Util.md5(fullUrl);
		DiskCache.Entry diskCacheEntry = HttpProtocol.getCache(key);
		// An empty cached value counts as a miss and triggers a fresh request.
		if (diskCacheEntry != null && !TextUtils.isEmpty(diskCacheEntry.data)) {
			DebugLog.d("FxHttp", "短链接请求结果 from cache :" + diskCacheEntry.data);
			if (null != callback)
				callback.onResult(diskCacheEntry.data);
		} else {
			HttpHelper.getUrl(fullUrl, new TextHttpResponseHandler() {
				@Override
				public void onSuccess(int arg0, Header[] arg1, String arg2) {
					try {
						JSONObject resultObj = new JSONObject(arg2);
						int status = resultObj.getInt("status");
						String result = resultObj.getString("data");
						// Only status 1 counts as success; any other status, or a missing field
						// that throws JSONException, yields null.
						if (status == 1) {
							deliver(result);
						} else {
							deliver(null);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						deliver(null);
					}
				}

				@Override
				public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
					deliver(null);
				}

				private void deliver(String resultStr) {
					// Only non-empty results are cached, so failed lookups are retried on the next
					// call.
					if (!TextUtils.isEmpty(resultStr)) {
						HttpProtocol.saveCache(key, resultStr);
					}
					if (null != callback)
						callback.onResult(resultStr);

				}
			});
		}
	}

}
