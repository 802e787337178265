/*
 * Builds and sends HTTP requests for protocol subclasses, and returns responses, cached copies and
 * network errors to a ResponseCallback. A request chooses GET or POST from requestMethod() and the
 * path, moves onto sCacheExecutor, makes sure the config is loaded, and resolves the URL from the
 * config key or the base host. It then hands the URL to HttpHelper together with a
 * ProtocolResponseHandler. The handler parses the JSON envelope, stores non-empty successful
 * bodies in the shared static DiskCache under an MD5 key, and delivers the result either inline or
 * through sUiHandler, depending on the async flag. The nested callback classes turn the delivered
 * string into JSON, Gson objects or paged lists.
 */
package com.zaltatro.fanxing.core.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zaltatro.fanxing.core.ack.report.AckRetryManager;
import com.zaltatro.fanxing.core.common.config.AppConfig;
import com.zaltatro.fanxing.core.common.guard.SessionExpiryHandler;
import com.zaltatro.fanxing.core.common.http.HttpHelper;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.common.utils.CacheDirUtil;
import com.zaltatro.fanxing.core.modul.user.event.AccountErrorEvent;
import com.zaltatro.fanxing.core.protocol.config.ConfigProtocol;
import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.zaltatro.shortvideo.common.init.Initable;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.Md5Util;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.client.HttpResponseException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * sCacheExecutor and sUiHandler are used here but not declared in this class, so they are
 * inherited. Subclasses shape requests by overriding getConfigKey, supportV2Signature and
 * requestMethod.
 */
public class HttpProtocol extends AppHandlers {
	/**
	 * onFailure writes the same message literals directly rather than using these constants, so
	 * editing a constant does not change the text that onFailure delivers.
	 */
	public static final String CONNECT_ERROR = "连接服务器失败,请稍候再试";
	public static final String NO_NETWORK_ERROR = "当前没有网络,请检查网络设置";
	public static final String TIMEOUT_ERROR = "请求超时";
	public static final String DATA_ERROR = "数据异常";
	public static final String NO_CACHE_ERROR = "no cache!";

	/**
	 * Name of the cache subdirectory, passed to CacheDirUtil.getDiskCacheDir.
	 */
	private static final String DISK_CACHE_NAME = "protocol";
	protected static final String TAG = "FxHttp";
	/**
	 * Passed as the version argument to DiskCache.open, together with MAX_CACHE_SIZE.
	 */
	private static final int APPVERSION = 1;
	private String baseUrl;// 基本的请求地址
	private boolean isService;// 是否调用直播业务接口
	/**
	 * Set only by cancel() and never reset here, so a canceled instance stays canceled. Handlers
	 * read it through their weak reference before delivering success or failure.
	 */
	private boolean canceled;//请求是否已经取消了

	protected Context mContext;

	/**
	 * Assigned only when the constructor receives a TagProvider. notifyFinish later uses it to
	 * unregister from RequestRegistry.
	 */
	private String tag;//单页面管理那一坤坤的标识

	/**
	 * 15 * 1024 * 1024 = 15,728,640 bytes.
	 */
	private static final int MAX_CACHE_SIZE = 15 * 1024 * 1024;
	/**
	 * Shared by every instance and opened lazily by the first constructor that gets a non-null
	 * context. If opening fails it stays null; getCache then returns null and saveCache does
	 * nothing.
	 */
	private static DiskCache diskCache = null;

	/**
	 * When true, callbacks run on the thread that produced the result. When false, they are posted
	 * through sUiHandler.
	 */
	private boolean isAsyncResponse = false;
	/**
	 * When true, live requests compute a cache key so that a successful body is written to
	 * diskCache.
	 */
	private boolean isEnableCacheData = false;

	/**
	 * Copied into each handler. It switches success detection from code == 0 to a top-level status
	 * == 1.
	 */
	private boolean useStatusForParse = false;

	public boolean isUseStatusForParse() {
		return useStatusForParse;
	}

	public void setUseStatusForParse(boolean useStatusForParse) {
		this.useStatusForParse = useStatusForParse;
	}

	public HttpProtocol(Context context) {
		this(context, false, false);
	}

	/**
	 * The tag is read from the context that was passed in, before that context is replaced by its
	 * application context. The protocol therefore keeps only the application context.
	 */
	public HttpProtocol(Context context, boolean enableCacheData,
			boolean asyncResponse) {
		if (context instanceof TagProvider) {
			tag = ((TagProvider) context).getTag();

			RequestRegistry reg = RequestRegistry.getInstance();
			reg.register(this, tag);
		}

		if (context != null) {
			context = context.getApplicationContext();
		}
		mContext = context;
		isEnableCacheData = enableCacheData;
		isAsyncResponse = asyncResponse;
		// The class lock ensures that only one thread creates diskCache. Later constructors see it
		// as non-null and skip this block.
		synchronized (HttpProtocol.class) {
			if (context != null && diskCache == null) {
				File diskCacheDir;
				diskCacheDir = CacheDirUtil.getDiskCacheDir(context, DISK_CACHE_NAME);
				if (diskCacheDir != null) {
					if (!diskCacheDir.exists()) {
						diskCacheDir.mkdirs();
					} else {
						// If a plain file occupies the cache path, it is deleted so that mkdirs
						// can create the directory.
						if (diskCacheDir.isFile()) {
							diskCacheDir.delete();
						}
						diskCacheDir.mkdirs();
					}
					try {
						diskCache = DiskCache.open(diskCacheDir, APPVERSION,
								MAX_CACHE_SIZE);
					} catch (Exception error) {
						// diskCache stays null here, so the next constructor with a context tries
						// to open it again.
						error.printStackTrace();
					}
				}
			}
		}
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	/**
	 * When true, checkBaseUrl uses the service host and does not add the "/mfx" suffix.
	 */
	public void setIsService(boolean isService) {
		this.isService = isService;
	}

	/**
	 * 取消请求
	 */
	public void cancel() {
		// This suppresses later deliverSuccess and deliverFailure calls. onFinish still reaches
		// the callback, and cache reads are not affected.
		canceled = true;
	}

	/**
	 * 判断是否以get方法发送，选择请求方式！
	 * 以所发送的路径中是否包含/cdn/字符串做为判断
	 *@return true:以get方式；false:以post形式；
	 */
	protected static boolean isGetMethod(String path) {
		// For example, "/cdn/list" gives true, while "/user/info", "" and null give false.
		if (!TextUtils.isEmpty(path)) {
			if (path.contains("/cdn/")) {
				return true;
			}
		}
		return false;
	}

	public void setAsyncResponse(boolean asyncResponse) {
		this.isAsyncResponse = asyncResponse;
	}

	public void setEnableCacheData(boolean enableCacheData) {
		this.isEnableCacheData = enableCacheData;
	}

	protected void request(String url, JSONObject params, ResponseCallback responseCallback) {
		request(false, url, params, responseCallback);
	}

	/**
	 * With cacheData true, the request only reads the disk cache and sends nothing. When
	 * requestMethod() returns 8, nothing happens and the callback is never called, not even
	 * onFinish.
	 */
	protected void request(boolean cacheData, String url, JSONObject params,
						ResponseCallback responseCallback) {
		// 2: GET，4: POST，8: 不发请求，其它按路径选择
		if (requestMethod() == 2) {
			requestGet(cacheData, url, params, responseCallback);
		} else if (requestMethod() == 4) {
			requestPost(cacheData, url, params, responseCallback);
		} else if (requestMethod() != 8) {
			// The base requestMethod() returns 1, so this path-based choice is the default.
			if (isGetMethod(url)) {
				requestGet(cacheData, url, params, responseCallback);
			} else {
				requestPost(cacheData, url, params, responseCallback);
			}
		}
	}

	protected void requestPost(String url, JSONObject params, ResponseCallback responseCallback) {
		requestPost(false, url, params, responseCallback);
	}
	/**
	 * Runs on the caller's thread with an async handler, so callbacks fire wherever HttpHelper
	 * calls the handler. It has no cache key, no config check, no AckRetryManager record and no
	 * reqNo header.
	 */
	protected void requestPostUrlAndParams(
			String url,
			JSONObject params,
			ResponseCallback responseCallback) {

		if (!checkNetwork(responseCallback, true)) {
			return;
		}

		checkBaseUrl();
		final String requestUrl = getFinalUrl(url);
		ProtocolResponseHandler handler = new ProtocolResponseHandler(
				null, true, requestUrl, responseCallback, this);
		RequestParams requestParams = buildPostEntity(params);
		handler.setUseStatusForParse(this.useStatusForParse);
		HttpHelper.postContextParams(null, requestUrl, requestParams, handler);
	}
	/**
	 * Same flow as requestPostUrlAndParams, but it adds a "charset: utf-8" header and sends an
	 * explicit form-urlencoded content type.
	 */
	protected void requestFileUpLoadSync(
			String url,
			JSONObject params,
			ResponseCallback responseCallback) {

		if (!checkNetwork(responseCallback, true)) {
			return;
		}

		checkBaseUrl();
		final String requestUrl = getFinalUrl(url);
		ProtocolResponseHandler handler = new ProtocolResponseHandler(
				null, true, requestUrl, responseCallback, this);
		handler.setUseStatusForParse(this.useStatusForParse);

		RequestParams requestParams = buildPostEntity(params);
		Header[] headers = new Header[1];
		headers[0] = new BasicHeader("charset", "utf-8");
		HttpHelper.postHeaders(null, requestUrl, headers, requestParams, "application/x-www-form-urlencoded", handler);
	}

	protected void requestPost(final boolean cacheData, final String path, final JSONObject params,
							final ResponseCallback callback) {
		// Both flags are copied when the call is made, so setter calls made while the task waits
		// in the executor do not affect this request.
		final boolean isCacheData = isEnableCacheData;
		final boolean isAsync = isAsyncResponse;
		sCacheExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// This must run before getConfigUrl so that the config-center value is loaded. An
				// empty path falls back to the configured URL.
				checkConfig();
				if (!cacheData) {
					requestPostInternal(isCacheData, isAsync,
							TextUtils.isEmpty(path) ? getConfigUrl(getConfigKey()) : path, params, callback);
				} else {
					String cacheKey = getCacheKey(TextUtils.isEmpty(path) ? getConfigUrl(getConfigKey()) : path, params);
					requestCacheData(cacheKey, callback);
				}
			}
		});
	}

	/**
	 * Runs entirely on the caller's thread. Unlike requestPost, a non-null config key makes the
	 * configured URL win over the given path even when that path is not empty.
	 */
	protected void requestPostSync(boolean cacheData, String path, JSONObject params,
			ResponseCallback responseCallback) {
		// This changes the instance field permanently. It is needed because requestCacheData reads
		// the field, not a local copy, to decide whether to run inline. Later requests on this
		// instance also become async.
		this.setAsyncResponse(true);
		boolean isCacheData = isEnableCacheData;
		boolean isAsync = true;

		checkConfig();
		if (!cacheData) {
			requestPostInternal(isCacheData, isAsync, getConfigKey() == null ? path : getConfigUrl(getConfigKey()), params,
					responseCallback);
		} else {
			String cacheKey = getCacheKey(getConfigKey() == null ? path : getConfigUrl(getConfigKey()), params);
			requestCacheData(cacheKey, responseCallback);
		}

	}

	protected void requestGet(String url, JSONObject params, ResponseCallback responseCallback) {
		requestGet(false, url, params, responseCallback);
	}

	protected void requestGet(final boolean cacheData, final String url, final JSONObject params,
			final ResponseCallback callback) {
		final boolean isCacheData = isEnableCacheData;
		final boolean isAsync = isAsyncResponse;

		sCacheExecutor.execute(new Runnable() {
			@Override
			public void run() {
				checkConfig();
				// Unlike requestPost, GET prefers the configured URL and uses the given url only
				// when the configured value is empty.
				if (!cacheData) {
					//优先使用配置中心的地址
					String baseUrl = getConfigUrl(getConfigKey());
					requestGetInternal(isCacheData, isAsync, TextUtils.isEmpty(baseUrl) ? url : baseUrl,params, callback);
				} else {
					String configUrl = getConfigUrl(getConfigKey());
					// The key is built from the same pre-base-URL string that requestGetInternal
					// hashes, so cached writes and reads line up.
					String cacheKey = getCacheKey(TextUtils.isEmpty(configUrl) ? url : configUrl, params);
					requestCacheData(cacheKey, callback);
				}
			}
		});
	}
	/**
	 * 请求上传文件
	 */
	protected void requestFileUpLoad(JSONObject params, ResponseCallback callback) {

		// The network check runs on the caller's thread with isAsync true, so onNetworkError and
		// onFinish run inline.
		if (!checkNetwork(callback, true)) {
			return;
		}

		// The upload URL comes from AppConfig as is: it skips checkBaseUrl, the config key and the
		// cache. The handler is not async, so results are posted to sUiHandler.
		String url = AppConfig.getUploadUrl();
		final ProtocolResponseHandler handler = new ProtocolResponseHandler(
				null, false, url, callback, this);
		handler.setUseStatusForParse(this.useStatusForParse);
		final RequestParams requestParams = buildPostEntity(params);
		final String theUrl = url;
		// Only the actual post runs on sCacheExecutor. Handler construction and parameter building
		// happen on the caller's thread.
		sCacheExecutor.execute(new Runnable() {

			@Override
			public void run() {
				HttpHelper.postRequest(theUrl, requestParams, handler);
			}
		});

	}



	private void requestGetInternal(boolean cacheData, final boolean isAsync, String path,
			final JSONObject params, final ResponseCallback callback) {

		if (!checkNetwork(callback, isAsync)) {
			return;
		}

		String cacheKey = null;
		// cacheData here is the isEnableCacheData snapshot. The key uses the path before the base
		// URL is prepended.
		if (cacheData) {
			cacheKey = getCacheKey(path, params);
		}

		String requestParams = buildGetParams(params);
		checkBaseUrl();
		final String url = getFinalUrl(path);
		// An empty final URL means nothing is sent and the callback is never invoked.
		if(!TextUtils.isEmpty(url)) {
			String newRequestUrl;
			if(url.contains("?")) {
				if(url.endsWith("&")) {
					newRequestUrl = url + requestParams;
				}else {
					newRequestUrl = url + "&" + requestParams;
				}
			}else {
				newRequestUrl = url + "?" + requestParams;
			}

			// The recorded URL includes the query string.
			AckRetryManager.getInstance().record(newRequestUrl);

			ProtocolResponseHandler handler = new ProtocolResponseHandler(
					cacheKey, isAsync, newRequestUrl, callback, this);
			handler.setUseStatusForParse(useStatusForParse);
			HttpHelper.getUrlOnly(newRequestUrl, handler);
		}
	}

	private void requestPostInternal(boolean cacheData, boolean isAsync, String path,
									final JSONObject params, final ResponseCallback callback) {

		if (!checkNetwork(callback, isAsync)) {
			return;
		}

		String cacheKey = cacheData ? getCacheKey(path, params) : null;

		checkBaseUrl();
		final String url = getFinalUrl(path);

		AckRetryManager.getInstance().record(url);

		RequestParams requestParams = buildPostEntity(params);
		// Each call gets a fresh UUID. The same header array goes to both the handler and
		// HttpHelper.
		String reqNo = AndroidUtils.generateUuid(); //增加请求编号
		Header[] headers = {new BasicHeader("reqNo", reqNo)};

		ProtocolResponseHandler handler = new ProtocolResponseHandler(
				cacheKey, isAsync, url, callback, this);
		handler.setRequestHeaders(headers);

		handler.setUseStatusForParse(useStatusForParse);
		// Coin tips are enabled only for MutableProtocol subclasses.
		handler.setShowCoinTip(this instanceof MutableProtocol);
		HttpHelper.postWithHeaders(null, url, headers, requestParams, handler);
	}

	private void requestCacheData(final String cacheKey, final ResponseCallback callback) {
		// The cache is read synchronously on the current thread, before any posting.
		final DiskCache.Entry entry = getCache(cacheKey);
		final boolean isEmpty = (entry == null || TextUtils.isEmpty(entry.data));
		Runnable r = new Runnable() {
			@Override
			public void run() {
				// A missing or empty entry becomes onFail with code 400099, type "E4" and
				// fromCache true. A hit passes entry.lastModified as lastUpdateTime. onFinish
				// follows in both cases.
				if (isEmpty) {
					callback.onFail(400099, "E4", "no cache!", null, true);
				} else {
					callback.onSuccess(entry.data, entry.lastModified, true);
				}
				callback.onFinish();
			}
		};
		if (isAsyncResponse) {
			r.run();
		} else {
			post(r);
		}
	}

	/**
	 * Recomputed on every request, so a value set through setBaseUrl is overwritten before it is
	 * used. The chosen host must be non-null because endsWith is called on it.
	 */
	private void checkBaseUrl() {
		if (isService) {
			baseUrl = ServerUrls.getServiceHost();
		} else {
			if (this instanceof ConfigProtocol) {
				baseUrl = ServerUrls.getMoHost();
			} else {
				baseUrl = AppConfig.getHost();
			}

			if (!baseUrl.endsWith("mfx")) {
				if (baseUrl.endsWith("/")) {
					baseUrl += "mfx";
				} else {
					baseUrl += "/mfx";
				}
			}
		}
	}

	/**
	 * 有些接口本身已经是具体的地址
	 */
	private String getFinalUrl(String url) {
		//该接口已经在域名列表里了,所以不需要baseUrl
		if(getConfigKey() !=null && !TextUtils.isEmpty(url) && getConfigUrl(getConfigKey()).equals(url)) {
			return url;
		}
		// When set to false, every path is treated as a complete URL.
		if(!isNeedBaseUrl) {
			return url;
		}
		if(!TextUtils.isEmpty(baseUrl)) {
			return baseUrl + url;
		}
		return url;
	}

	private boolean isNeedBaseUrl = true;
	public boolean isNeedBaseUrl() {
		return isNeedBaseUrl;
	}
	public void setNeedBaseUrl(boolean isNeedBaseUrl) {
		this.isNeedBaseUrl = isNeedBaseUrl;
	}

	/**
	 * Returns false when the network is unavailable. In that case it runs onNetworkError and then
	 * onFinish, inline or posted. A null callback just gets false.
	 */
	protected boolean checkNetwork(final ResponseCallback callback, boolean isAsync) {
		if (!SdkFacade.isNetworkAvailable()) {
			if (callback != null) {
				Runnable r = new Runnable() {
					@Override
					public void run() {
						callback.onNetworkError();
						callback.onFinish();
					}
				};
				if (isAsync) {
					r.run();
				} else {
					post(r);
				}

			}
			return false;
		}
		return true;
	}

	public static DiskCache.Entry getCache(String cacheKey) {
		return diskCache == null ? null : diskCache.get(cacheKey);
	}

	public static void saveCache(String cacheKey, String resultString) {
		// Empty results are never stored, so a later cache read reports the "no cache" failure
		// instead of returning empty data.
		if (diskCache != null && !TextUtils.isEmpty(resultString)) {
			diskCache.put(cacheKey, resultString);
		}
	}

	protected static String getCacheKey(String url, JSONObject params) {
		String paramsString = "";
		if (params != null) {
			paramsString = params.toString();
		}
		String value = url + "@" + paramsString;
		return Md5Util.md5(value);
	}

	protected int getVersion() { // 各协议类有需要重写此方法
		return ApiParams.getAppVersion();
	}

	protected String getDeviceId() {
		return ApiParams.getMid();
	}

	private RequestParams buildPostEntity(JSONObject params) {
		// When supportV2Signature() is true, ApiParams.toRequestParams is used. Otherwise the
		// shortvideoVideoFocus config key, compared by reference, selects buildUserParams, and
		// every other key uses buildRequestParams.
		if (supportV2Signature()) {
			return ApiParams.toRequestParams(params);
		} else {
			return FxConfigKeys.shortvideoVideoFocus == getConfigKey() ? ApiParams.buildUserParams(params) : ApiParams.buildRequestParams(params);
		}
	}

	private String buildGetParams(JSONObject params) {
		if (supportV2Signature()) {
			return ApiParams.toSignedQueryWithBody(params, null);
		} else {
			return ApiParams.toSignedQuery(params);
		}
	}

	/**
	 * The package-private onSuccess and onFail overloads record metadata and then call the public
	 * abstract ones. The fields belong to the instance, so a callback reused across requests
	 * reflects the most recent result.
	 */
	public static abstract class ResponseCallback {
		boolean fromCache;
		long lastUpdateTime;
		Throwable throwable;
		String data;
		public boolean isFromCache() {
			return fromCache;
		}

		public long getLastUpdateTime() {
			return lastUpdateTime;
		}

		public Throwable getThrowable() {
			return throwable;
		}

		public String getData() {
			return data;
		}

		String errorType;
		public String getErrorType() {
			return errorType;
		}

		public void setErrorType(String errorType) {
			this.errorType = errorType;
		}

		volatile boolean isFromDisasterRecovery;

		public boolean isFromDisasterRecovery() {
			return isFromDisasterRecovery;
		}

		public void setFromDisasterRecovery(boolean fromDisasterRecovery) {
			isFromDisasterRecovery = fromDisasterRecovery;
		}

		/**
		 * lastUpdateTime and fromCache are set before setSuccessData, so code inside onSuccess
		 * already sees the current values. The time is either the server's "times" value or the
		 * cache's lastModified.
		 */
		void onSuccess(String data, long lastUpdateTime, boolean fromCache) {
			this.lastUpdateTime = lastUpdateTime;
			this.fromCache = fromCache;
			setSuccessData(data);
		}

		/**
		 * This is the hook that the paged list callbacks override to unwrap their envelope before
		 * parsing.
		 */
		void setSuccessData(String data) {
			onSuccess(data);
		}

		/**
		 * Metadata is stored before the two-argument onFail runs. Subclasses that call
		 * onFail(code, msg) directly leave the previous throwable, type and fromCache values
		 * unchanged.
		 */
		void onFail(Integer errorCode, String errorType, String errorMessage, Throwable throwable, boolean fromCache) {
			this.throwable = throwable;
			this.fromCache = fromCache;
			this.errorType = errorType;
			onFail(errorCode, errorMessage);
		}

		public abstract void onSuccess(String data);

		public abstract void onFail(Integer errorCode, String errorMessage);

		public abstract void onNetworkError();

		public void onFinish() {
		}

		public static boolean isShowServerErrorMessage(Integer errorCode) {
			// Only code 1100008 gives true. A null code gives false.
			return errorCode != null && errorCode == 1100008;
		}
	}

	/**
	 * Owns the response side of a request: it parses the envelope, stores the cache entry and
	 * delivers results to the callback on the chosen thread.
	 */
	public static class ProtocolResponseHandler extends TextHttpResponseHandler {
		private String cacheKey;

		private ResponseCallback callback;

		private boolean asyncResponse;
		private int requestMethod;
		private String requestUrl;

		private boolean useStatusForParse = false;
		private boolean showCoinTip;

		private WeakReference<HttpProtocol> protocolRef;

		public ProtocolResponseHandler(String cacheKey,
									   boolean asyncResponse, String requestUrl,
									   ResponseCallback callback, HttpProtocol protocol) {
			super();
			// Synchronous mode makes the loopj library run callbacks on the thread that handles
			// the response. This class then does its own thread hop, driven by asyncResponse.
			setUseSynchronousMode(true);
			this.cacheKey = cacheKey;
			this.asyncResponse = asyncResponse;
			this.requestUrl = requestUrl;
			this.callback = callback;
			this.requestMethod = protocol.requestMethod();
			// The weak reference does not keep the protocol alive. If the protocol is collected,
			// delivery treats the request as not canceled and unregistering is skipped.
			this.protocolRef = new WeakReference<HttpProtocol>(protocol);
		}

		public void setUseStatusForParse(boolean useStatusForParse) {
			this.useStatusForParse = useStatusForParse;
		}

		public void setShowCoinTip(boolean showCoinTip) {
			this.showCoinTip = showCoinTip;
		}

		@Override
		public void onFinish() {
			notifyFinish();
		}

		/**
		 * Unregistering happens only inside the callback != null branch, so a handler without a
		 * callback leaves the protocol registered.
		 */
		private void notifyFinish() {
			if (callback != null) {
				Runnable r = new Runnable() {
					@Override
					public void run() {
						callback.onFinish();
					}
				};
				if (asyncResponse) {
					r.run();
				} else {
					post(r);
				}
				if (protocolRef != null) {
					HttpProtocol protocol = protocolRef.get();
					if (protocol != null && !TextUtils.isEmpty(protocol.tag)) {
						RequestRegistry reg = RequestRegistry.getInstance();
						reg.unregister(protocol, protocol.tag);
					}
				}
			}
		}

		private void deliverSuccess(final String data, final long serverTime) {
			// With caching disabled, cacheKey is null and nothing is stored. The bodies "{}", "[]"
			// and the empty count/list object are never stored. Storage happens before the cancel
			// check, so a canceled request still updates the cache.
			if (!TextUtils.isEmpty(cacheKey) && !TextUtils.isEmpty(data) && !"{}".equals(data) && !"[]".equals(data) && !"{\"count\":0,\"list\":[]}".equals(data)) {
				saveCache(cacheKey, data);
			}

			if (callback != null && (protocolRef == null || protocolRef.get() == null || !protocolRef.get().canceled)) {
				Runnable r = new Runnable() {
					@Override
					public void run() {
						callback.onSuccess(data, serverTime, false);
					}
				};
				if (asyncResponse) {
					r.run();
				} else {
					post(r);
				}

				if (showCoinTip) {
				}
			}
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString) {
			try {
				// A 204 status is treated as failure: code 204, type "E3" and an empty message.
				switch (statusCode) {
				case 204:
					deliverFailure(Integer.valueOf(statusCode), "E3", "", null);
					break;
				default:
					try {
						JSONObject response = new JSONObject(responseString);
						// This default is used when no code field exists. Later fields overwrite
						// earlier ones, so the precedence is errcode, then error_code, then code.
						// For example, {"code":0,"errcode":5} gives 5.
						int code = 200000;
						if (response.has("code")) {
							code = response.optInt("code", 200000);
						}
						if (response.has("error_code")) {
							code = response.optInt("error_code", 200000);
						}
						if (response.has("errcode")) {
							code = response.optInt("errcode", 200000);
						}
						// In status mode the code fields are ignored for success: status 1
						// succeeds, and any other status, including a missing one (200000),
						// becomes the error code.
						if (useStatusForParse) {

							int status = response.optInt("status", 200000);
							if (status == 1) {
								// Returning true here ends handling with no success or failure
								// delivered. Only onFinish reaches the callback.
								if (interceptResponse(response)) {
									break;
								}
								// optString gives "" for a missing "data" field, so typed
								// callbacks then fail with 200001. An object or array value
								// arrives as its JSON text.
								String data = response.optString("data");
								long serverTime = response.optLong("times",
										System.currentTimeMillis());
								deliverSuccess(data, serverTime);
								break;
							} else {
								code = status;
							}
						} else {
							if (code == 0) {
								if (!interceptResponse(response)) {
									String data = response.optString("data");
									long serverTime = response.optLong(
											"times", System.currentTimeMillis());
									// A RawStringCallback receives the entire response body, not
									// just its "data" field.
									if (callback instanceof RawStringCallback) {
										deliverSuccess(responseString, serverTime);
									} else {
										deliverSuccess(data, serverTime);
									}
								}
								break;
							}
						}

						// The checks run in order and the first match wins, so codes 7 and 1100005
						// are handled before the SessionExpiryHandler predicates. Setting errorMsg
						// to null means the callback receives a null message for those handled
						// cases.
						String errorMsg = response.optString("error_msg");
						String errorType = "E5";
						// Any HTTP status other than 200 replaces the body's code and sets type
						// "E3".
						if (statusCode != 200) { // http失败
							code = statusCode;
							errorType = "E3";
						} else if (code == 7) {
							SessionExpiryHandler.showPasswordChangedTip(errorMsg);
							errorMsg = null;
						} else if (code == 1100005) {
							SessionExpiryHandler.showTokenExpiredTip(errorMsg);
							errorMsg = null;
						} else if (code == 1112030) {
							EventBus.getDefault().post(new AccountErrorEvent(errorMsg));
							errorMsg = null;
						} else if (SessionExpiryHandler.isPasswordChangedCode(code)) {
							SessionExpiryHandler.showBanNotice(code, errorMsg);
							errorMsg = null;
						} else if (SessionExpiryHandler.isBanCode(code)) {
							// Ban codes post an event but keep errorMsg for the callback.
							SessionExpiryHandler.postBanEvent(code, errorMsg);
						} else if (code == 100032046 || code == 2002 || code == 100032048 || code == 10009901 || code == 100035036 || code == 1100104) {//service-error code
							// These listed codes only change the type to "E2". The server message
							// is kept.
							errorType = "E2";
						}

						deliverFailure(Integer.valueOf(code), errorType, errorMsg, null);
					} catch (JSONException e) {
						// A body that is not a JSON object becomes code 200001, type "E2",
						// carrying the parser message and exception.
						deliverFailure(Integer.valueOf(200001), "E2", e.getMessage(), e);
					}
					break;
				}
			} catch (OutOfMemoryError e) { // 内存不足时按失败处理
				// Running out of memory while parsing becomes code 400002 with type "E4" instead
				// of crashing the response thread.
				deliverFailure(Integer.valueOf(400002), "E4", e.getMessage(), e);
				System.gc();
			}
		}

		/**
		 * Subclasses of the handler can override this to consume an otherwise successful response
		 * themselves.
		 */
		public boolean interceptResponse(JSONObject response) {
			return false;
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable error) {
			// Default type is "E1". For example, a timeout gives 100001, an unresolved host gives
			// 100002, a refused connection gives 100003, and an HttpResponseException uses the
			// HTTP status with type "E3". Anything else, or a null error, gives 100000 with an
			// empty message.
			Integer code = null;
			String result = "";
			String errorType = "E1";
			if (error != null) {
				String errorMessage = error.getMessage();
				if (error instanceof ConnectTimeoutException || error instanceof SocketTimeoutException) {
					code = 100001;
					result = "请求超时";
				} else if (error instanceof HttpResponseException) {
					code = statusCode;
					result = "连接服务器失败,请稍候再试";
					errorType = "E3";
				} else if (error instanceof HttpHostConnectException) {
					code = 100003;
					result = "连接服务器失败,请稍候再试";
				} else if (error instanceof UnknownHostException
						|| (errorMessage != null && errorMessage.contains("UnknownHostException"))) {
					code = 100002;
					result = "连接服务器失败,请稍候再试";
				} else {
					code = 100000;
				}
			} else {
				code = 100000;
			}
			deliverFailure(code, errorType, result, error);
		}

		private void deliverFailure(final Integer errorCode, final String errorType,
				final String errorMessage, final Throwable throwable) {
			// Uses the same cancel gate as deliverSuccess, so a canceled request gets onFinish but
			// no onFail.
			if (callback != null && (protocolRef == null || protocolRef.get() == null || !protocolRef.get().canceled)) {
				Runnable r = new Runnable() {
					@Override
					public void run() {
						callback.onFail(errorCode, errorType, errorMessage,
								throwable, false);
					}
				};
				if (asyncResponse) {
					r.run();
				} else {
					post(r);
				}

				if (showCoinTip && errorMessage != null && errorMessage.contains("星币不足")) {
				}
			}
		}
	}

	private static void post(Runnable r) {
		sUiHandler.post(r);
	}

	private String getConfigUrl(FxConfigKey key) {
		return ConfigManager.getInstance().getString(key);
	}

	/*
		配置中心管理的kv对的key
	 */
	protected FxConfigKey getConfigKey() {
		// A null key means no config loading in checkConfig and no config-URL shortcut in
		// getFinalUrl.
		return null;
	}

	/**
	 * When overridden to true, this selects the ApiParams.toRequestParams and
	 * toSignedQueryWithBody branches for building parameters.
	 */
	protected boolean supportV2Signature() {
		return false;
	}

	private void checkConfig() {
		FxConfigKey configkey = getConfigKey();
		// The config is loaded only when a key exists, and this runs on the executor thread before
		// the URL is resolved.
		if (configkey != null) {
			ConfigManager.getInstance().ensureLoaded();
		}
	}


//+==============================
//基类给外部用的
//==============================

	public static abstract class JsonObjectCallback extends ResponseCallback {

		@Override
		public final void onSuccess(String data) {
			// An empty string fails with 200001. Bad JSON fails with the parser message, also with
			// code 200001.
			if (TextUtils.isEmpty(data)) {
				onFail(Integer.valueOf(200001), "数据异常");
			} else {

				try {
					onObject(new JSONObject(data));
				} catch (JSONException error) {
					error.printStackTrace();
					onFail(Integer.valueOf(200001), error.getMessage());
				}
			}
		}

		public abstract void onObject(JSONObject object);
	}


	/**
	 * Unlike the object callbacks, empty data here goes to onEmpty instead of a failure.
	 */
	public static abstract class JsonArrayCallback extends ResponseCallback {

		@Override
		public final void onSuccess(String data) {
			if (TextUtils.isEmpty(data)) {
				onEmpty();
			} else {
				try {
					onArray(new JSONArray(data));
				} catch (JSONException error) {
					error.printStackTrace();
					onFail(Integer.valueOf(200001), error.getMessage());
				}
			}
		}

		public abstract void onEmpty();

		public abstract void onArray(JSONArray array);
	}


	/**
	 * Marker type: ProtocolResponseHandler checks for it to pass the whole response body instead
	 * of its "data" field.
	 */
	public static abstract class RawStringCallback extends ResponseCallback {

		@Override
		public abstract void onSuccess(String data);
	}


	/**
	 * The target type comes from getTargetClass() or, when that is null, from the direct
	 * superclass's type argument. A subclass whose superclass is not parameterized throws "Missing
	 * type parameter.", which is caught and reported as 200001.
	 */
	public static abstract class TypedObjectCallback<T extends Initable> extends
			ResponseCallback {
		public Class<T> getTargetClass() {
			return null;
		}

		@SuppressWarnings("unchecked")
		@Override
		public final void onSuccess(String data) {
			if (TextUtils.isEmpty(data)) {
				onFail(Integer.valueOf(200001), "数据异常");
			} else {
				Gson gson = new Gson();
				T variable;
				try {
					Class<T> clazz = getTargetClass();
					if (clazz == null) {
						Type superclass = getClass().getGenericSuperclass();
						if (superclass instanceof Class<?>) {
							throw new RuntimeException("Missing type parameter.");
						}
						ParameterizedType type = (ParameterizedType) superclass;
						// Only the first type argument of the immediate generic superclass is
						// used, so an anonymous subclass such as new TypedObjectCallback<Foo>(){}
						// resolves to Foo.
						variable = gson.fromJson(data, type.getActualTypeArguments()[0]);
					} else {
						variable = gson.fromJson(data, clazz);
					}
				} catch (Exception e) {
					FxLogger.warn(TAG, "协议解析错误", e);
					onFail(Integer.valueOf(200001), "数据异常");
					return;
				}
				onObject(variable);
			}
		}

		public abstract void onObject(T object);
	}


	/**
	 * The data is ignored completely, so any successful response, even an empty one, ends in
	 * onNoData.
	 */
	public static abstract class EmptyResultCallback<T extends Initable> extends
			ResponseCallback {

		@Override
		public final void onSuccess(String data) {
			onNoData();
		}

		public abstract void onNoData();
	}


	/**
	 * Not final, so the paged subclasses can route through setSuccessData and then call this to
	 * parse the bare list.
	 */
	public static abstract class TypedListCallback<T extends Initable> extends
			ResponseCallback {

		@SuppressWarnings("unchecked")
		@Override
		public void onSuccess(String data) {
			if (TextUtils.isEmpty(data)) {
				onFail(Integer.valueOf(200001), "数据异常");
			} else {
				Gson gson = new Gson();
				List<T> list = null;
				try {
					Type superclass = getClass().getGenericSuperclass();
					if (superclass instanceof Class<?>) {
						throw new RuntimeException("Missing type parameter.");
					}
					ParameterizedType type = (ParameterizedType) superclass;
					JSONArray ja = new JSONArray(data);
					list = new ArrayList<T>(ja.length());
					for (int i = 0; i < ja.length(); i++) {
						// Every element must be a JSON object. A single primitive or null element
						// makes the whole list fail with 200001.
						JSONObject job = ja.getJSONObject(i);
						list.add(gson.<T> fromJson(job.toString(),
								type.getActualTypeArguments()[0]));
					}
				} catch (Exception e) {
					e.printStackTrace();
					onFail(Integer.valueOf(200001), "数据异常");
					return;
				}
				onItems(list);
			}
		}
		public abstract void onItems(List<T> items);
	}


	/**
	 * The call chain is ResponseCallback.onSuccess, then this setSuccessData, then
	 * TypedListCallback.onSuccess(list), then onItems and onPage. count is stored before the list
	 * is parsed so that onItems can pass it on.
	 */
	public static abstract class CountListCallback<T extends Initable> extends
			TypedListCallback<T> {
		private int count = 0;
		private String countKey = "count";
		private String listKey = "list";// 显式数据的key

		@Override
		void setSuccessData(String data) {
			if (TextUtils.isEmpty(data)) {
				onFail(Integer.valueOf(200001), "数据异常");
			} else {
				if ("{}".equals(data)) {
					// "{}" becomes count 0 with an empty list, so onPage(0, []) is delivered
					// instead of a failure.
					data = "{count:0,list:[]}";
				}
				JSONObject jobj;
				String list;
				try {
					jobj = new JSONObject(data);
					count = jobj.optInt(countKey);
					// A missing list key gives "", which the parent reports as 200001.
					list = jobj.optString(listKey);
					super.onSuccess(list);
				} catch (Exception e) {
					e.printStackTrace();
					onFail(Integer.valueOf(200001), "数据异常");
				}
			}
		}

		@Override
		public void onSuccess(String data) {
			// Direct calls also go through setSuccessData, so the envelope is always unwrapped.
			setSuccessData(data);
		}

		@Override
		public final void onItems(List<T> items) {
			onPage(count, items);
		}

		public abstract void onPage(int count, List<T> items);
	}


	public static abstract class FlagListCallback<T extends Initable> extends
			TypedListCallback<T> {
		private boolean hasNext;
		private String countKey = "hasNext";
		private String listKey = "list";

		@Override
		void setSuccessData(String data) {
			if (TextUtils.isEmpty(data)) {
				onFail(Integer.valueOf(200001), "数据异常");
			} else {
				if ("{}".equals(data)) {
					data = "{hasNext:0,list:[]}";
				}
				JSONObject jobj;
				String list;
				try {
					jobj = new JSONObject(data);
					// hasNext is true only when the value reads as an integer greater than 0. For
					// example, 2 gives true and 0 or missing gives false.
					hasNext = jobj.optInt(countKey, 0) > 0;
					list = jobj.optString(listKey);
					super.onSuccess(list);
				} catch (Exception e) {
					e.printStackTrace();
					onFail(Integer.valueOf(200001), "数据异常");
				}
			}
		}

		@Override
		public void onSuccess(String data) {
			setSuccessData(data);
		}

		@Override
		public final void onItems(List<T> items) {
			onPage(hasNext, items);
		}

		public abstract void onPage(boolean hasNext, List<T> items);
	}


	public static abstract class HasNextListCallback<T extends Initable> extends
			TypedListCallback<T> {
		private boolean hasNext = false;
		private String hasNextKey = "hasNext";
		private String listKey = "list";// 显式数据的key

		public HasNextListCallback() {

		}

		/**
		 * Allows envelopes whose flag and list fields have other names.
		 */
		public HasNextListCallback(String hasNextJsonName, String listJsonName) {
			this.hasNextKey = hasNextJsonName;
			this.listKey = listJsonName;
		}

		@Override
		void setSuccessData(String data) {
			if (TextUtils.isEmpty(data)) {
				onFail(Integer.valueOf(200001), "数据异常");
			} else {
				if ("{}".equals(data)) {
					data = "{hasNext:false,list:[]}";
				}
				JSONObject jobj;
				String list;
				try {
					jobj = new JSONObject(data);
					// Unlike FlagListCallback, the flag is read as a boolean, and false is the
					// default.
					hasNext = jobj.optBoolean(hasNextKey, false);
					list = jobj.optString(listKey);
					super.onSuccess(list);
				} catch (Exception e) {
					e.printStackTrace();
					onFail(Integer.valueOf(200001), "数据异常");
				}
			}
		}

		@Override
		public void onSuccess(String data) {
			setSuccessData(data);
		}

		@Override
		public final void onItems(List<T> items) {
			onPage(hasNext, items);
		}

		public abstract void onPage(boolean hasNext, List<T> items);
	}


	public static abstract class TypedPagedListCallback<T extends Initable> extends
			TypedListCallback<T> {
		private int count = 0;
		private boolean hasNext = false;
		private String countKey = "count";
		private String hasNextKey = "hasNext";
		private String listKey = "list";// 显式数据的key

		@Override
		void setSuccessData(String data) {
			if (TextUtils.isEmpty(data)) {
				onFail(Integer.valueOf(200001), "数据异常");
			} else {
				if ("{}".equals(data)) {
					data = "{count:0,hasNext:false,list:[]}";
				}
				JSONObject jobj;
				String list;
				try {
					jobj = new JSONObject(data);
					// getInt throws when "count" is missing, so here that envelope fails with
					// 200001, whereas CountListCallback falls back to 0.
					count = jobj.getInt(countKey);
					hasNext = jobj.optBoolean(hasNextKey, false);
					list = jobj.optString(listKey);
					super.onSuccess(list);
				} catch (Exception e) {
					e.printStackTrace();
					onFail(Integer.valueOf(200001), "数据异常");
				}
			}
		}

		@Override
		public void onSuccess(String data) {
			setSuccessData(data);
		}

		@Override
		public final void onItems(List<T> items) {
			onPage(count, hasNext, items);
		}

		public abstract void onPage(int count, boolean hasNext, List<T> items);
	}


	/**
	 * Has no Initable bound. Every failure, including parse errors, reaches onError, and catching
	 * Throwable also turns errors into failures.
	 */
	public static abstract class GsonObjectCallback<T> extends
			ResponseCallback {

		@SuppressWarnings("unchecked")
		@Override
		public final void onSuccess(String data) {
			if (TextUtils.isEmpty(data)) {
				onError(200001, "数据异常");
			} else {
				Gson gson = new Gson();
				T object;
				try {
					Type superclass =  getClass().getGenericSuperclass();
			        if (superclass instanceof Class<?>) {
			            throw new RuntimeException("Missing type parameter.");
			        }
			        ParameterizedType type = (ParameterizedType) superclass;
			        Type t = type.getActualTypeArguments()[0];
			        object = gson.fromJson(data, t);
				} catch (Throwable e) {
					FxLogger.warn(TAG, "协议解析错误", e);
					onError(200001, "数据异常");
					return;
				}
				onObject(object);
			}
		}

		@Override
		public final void onFail(Integer error, String message) {
			// A null code becomes -1 so that onError can take a primitive int.
			onError(error == null ? -1 : error, message);
		}

		public abstract void onObject(T object);

		public abstract void onError(int error, String message);
	}

	public int requestMethod() {
		// Any value other than 2, 4 or 8 makes request() choose by path. Subclasses return 2 to
		// force GET, 4 to force POST and 8 to send nothing.
		return 1;
	}
}
