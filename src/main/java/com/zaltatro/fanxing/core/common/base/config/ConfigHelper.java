/*
 * Holds the server-driven switch config as a static JSONObject that is filled lazily from a cached
 * Base64 copy in shared preferences. It is replaced when fetchConfig gets fresh data. Each parse
 * swaps in a new object, clears socket sessions and sets the CDN host. applyDefaultUrls then
 * writes the three video upload URLs back in, since the new object would otherwise lack them.
 * Typed getters load on first use and read under the class lock. Separately, isBlockedRequest
 * checks request paths against a comma-separated path list. That list comes from the
 * "ack_white_list_config" preferences or, when nothing is stored there, from a built-in set.
 */
package com.zaltatro.fanxing.core.common.base.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.core.protocol.config.ConfigProtocol;
import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.zaltatro.shortvideo.common.util.Base64Codec;
import com.zaltatro.shortvideo.common.util.CdnUrl;
import com.zaltatro.shortvideo.common.util.PrefsUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;

/**
 * 配置开关
 */
public class ConfigHelper {

    /**
     * Counts consecutive onFail results and limits automatic retries. Only a successful fetch
     * resets it.
     */
    private static int requestFailCount = 0;

    /**
     * Set when a fetch starts and cleared on success, failure or network error. A non-forced
     * fetchConfig call returns while it is set.
     */
    private static volatile boolean requesting = false;
    private static JSONObject config = null;
    private static boolean loaded = false;
    /**
     * CopyOnWriteArrayList, so isBlockedRequest iterates a snapshot even if the list is being
     * rebuilt.
     */
    private static List<String> blockedPaths = new CopyOnWriteArrayList<String>();

    /**
     * Starts at 12 and is overwritten by a numeric page_size from each fetched config.
     */
    public static int pageSize = 12;

	/**
	 * 加载缓存在本地的配置
	 */
	private static void loadCachedConfig(Context ctx) {
		if (ctx != null) {
			SharedPreferences sp = getAppPrefs(ctx);
			String jsonBase64 = sp.getString("data", null);
			if (!TextUtils.isEmpty(jsonBase64)) {
				try {
					String jsonStr = new String(Base64Codec.decode(jsonBase64));
					parseConfig(jsonStr);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

        synchronized (ConfigHelper.class) {
            if (config == null) {
                // Setting config before applyDefaultUrls matters. That method calls
                // ensureConfigLoaded, which would re-enter this loader if config were still null.
                config = new JSONObject();
            }
        }

		// 将url配置中的默认值转成全局配置
		applyDefaultUrls(ctx);
	}

	/**
	 * 请求服务器上获取配置文件
	 */
	public static void fetchConfig(final Context ctx, final boolean force) {
		final Context context = ctx.getApplicationContext();
		final SharedPreferences sp = getAppPrefs(context);
		// force skips only the in-flight check. It also carries through to the retries scheduled
		// in onFail.
		if (!force && requesting){
    		return;
    	}
        requesting = true;
		ConfigProtocol protocol = new ConfigProtocol(context);
		protocol.setAsyncResponse(true);
		protocol.fetchConfig(new HttpProtocol.ResponseCallback() {

			@Override
			public void onSuccess(String data) {
				FxLogger.debug("ConfigHelper", data);
				requestFailCount = 0;
                sp.edit().putLong("last_request_time", System.currentTimeMillis()).apply();
				// 拉取到数据
				try {
					// The response is parsed here as well as in parseConfig, so malformed JSON
					// throws before anything is stored or posted. The catch below then skips the
					// rest.
					JSONObject json = new JSONObject(data);
					parseConfig(data);
					applyDefaultUrls(context);
					// The raw response is cached under "data" in "app_url_config", and
					// loadCachedConfig reads that copy back on the next cold start.
					sp.edit().putString("data", Base64Codec.encode(data)).apply();
					// ConfigUpdatedEvent is posted before page_size is read, so it goes out even
					// if the lines below throw.
					EventBus.getDefault().post(new ConfigUpdatedEvent());
					String page = json.optString("page_size");
					// A missing page_size gives an empty string, so parseInt throws. pageSize then
					// keeps its old value and the save_video_level step is skipped.
					pageSize = Integer.parseInt(page);
					// save_video_level defaults to 1 when absent, and the value is stored under
					// KEY_SAVE_VIDEO_LEVEL in PrefsUtil.
					Integer video_level = json.optInt("save_video_level",1);
					PrefsUtil.put(SdkFacade.getApplication(), "KEY_SAVE_VIDEO_LEVEL",video_level);
				} catch (Exception e) {
					e.printStackTrace();
				}
                requesting = false;
                // ConfigFetchedEvent is posted after every success response, even when parsing
                // above failed.
                EventBus.getDefault().post(new ConfigFetchedEvent());
			}

            @Override
            public void onNetworkError() {
                // A network error clears the flag but schedules no retry.
                requesting = false;
            }

			@Override
			public void onFail(Integer errorCode, String errorMessage) {
				// 请求失败，一秒钟后再次请求
				requesting = false;
				// With the count starting at 0, failures move it 0→1, 1→2, 2→3 and 3→4, each time
				// posting a retry on the main looper after 1 second. That is at most four retries
				// before fetching stops.
				if (requestFailCount <= 3) {
					requestFailCount++;
					new Handler(Looper.getMainLooper()).postDelayed(new Runnable(){
						@Override
						public void run() {
							fetchConfig(context, force);
						}
					}, 1000L);
				}
			}
		});
	}

	private static void parseConfig(String configJson) {
		if (!TextUtils.isEmpty(configJson)) {
			try {
				synchronized (ConfigHelper.class) {
					// Replaces the whole object, so keys added by applyDefaultUrls are lost until
					// it runs again. Invalid JSON keeps the previous object.
					config = new JSONObject(configJson);
					SocketSessionCache.clearSessions();
					// The CDN host follows pic_bss_base_url in each parsed config and falls back
					// to the fixed default when the key is absent.
					CdnUrl.setMfxHost(config.optString("pic_bss_base_url", "http://images.cdn.example"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

    public static void applyDefaultUrls(Context context){
        if (context != null){
            ensureConfigLoaded();

            try {
                String serviceBaseUrl = context.getApplicationContext().getSharedPreferences("video_url_config", Context.MODE_PRIVATE)
                        .getString("service_video_cloud_base_url", "http://upload.video.example:80");
                config.put("service_video_cloud_base_url", serviceBaseUrl);
                config.put("service_video_cloud_upload_url",serviceBaseUrl + "/video/stream");
                config.put("service_video_cloud_chunk_upload_url",serviceBaseUrl + "/video/part");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

	private static SharedPreferences getAppPrefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(
				"app_url_config", Context.MODE_PRIVATE);
	}

	private static SharedPreferences getAckPrefs(Context ctx) {
		return ctx.getApplicationContext().getSharedPreferences(
				"ack_white_list_config", Context.MODE_PRIVATE);
	}

    private static void ensureConfigLoaded() {
        if (config == null) {
            loadCachedConfig(SdkFacade.getApplication());
        }
    }

	/**
	 * Each getter loads the cached config on first use. opt* returns defaultVal when the key is
	 * missing or its value cannot be converted.
	 */
	public static String getString(String key, String defaultVal) {
        ensureConfigLoaded();
        synchronized (ConfigHelper.class) {
            return config.optString(key, defaultVal);
        }
	}

	public static int getInt(String key, int defaultVal) {
        ensureConfigLoaded();
        synchronized (ConfigHelper.class) {
            return config.optInt(key, defaultVal);
        }
	}

	public static double getDouble(String key, double defaultVal) {
        ensureConfigLoaded();
        synchronized (ConfigHelper.class) {
            return config.optDouble(key, defaultVal);
        }
	}

	public static long getLong(String key, long defaultVal) {
        ensureConfigLoaded();
        synchronized (ConfigHelper.class) {
            return config.optLong(key, defaultVal);
        }
	}

    /**
     * Takes JSON with a "plist" field of comma-separated paths, trims each entry and drops empty
     * ones. For " /a, ,/b" the list becomes ["/a", "/b"]. An empty or absent plist clears the list
     * and adds nothing.
     */
    private static void parseBlockedPaths(String blocked) {
        if (!TextUtils.isEmpty(blocked)) {
            try {
                JSONObject configJson = new JSONObject(blocked);
                String list = configJson.optString("plist");
                String[] strList = list.split(",");
                if (strList.length > 0) {
                    blockedPaths.clear();
                    List<String> tmpList = new ArrayList<String>(strList.length);
                    for (String str : strList) {
                        String entry = str.trim();
                        if (!entry.isEmpty()) {
                            tmpList.add(entry);
                        }
                    }
                    blockedPaths.addAll(tmpList);
                    FxLogger.debugFormat("ConfigHelper", blockedPaths);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 判断请求路径是否在名单中
     *
     * @param path 路径
     * @return 是否在名单中
     */
    public static boolean isBlockedRequest(String path) {
        // A null or empty path is never blocked.
        if (!TextUtils.isEmpty(path)) {
            // The list is built on the first query that finds it empty. An empty stored list makes
            // every later query try to rebuild it.
            if (blockedPaths.isEmpty()) {
                SharedPreferences sp = getAckPrefs(SdkFacade.getApplication());
                String jsonBase64 = sp.getString("data", null);
                String blocked = null;
                if (!TextUtils.isEmpty(jsonBase64)) {
                    try {
                        blocked = new String(Base64Codec.decode(jsonBase64));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }

                // With no stored value, or a value that fails to decode, the built-in paths are
                // joined with commas into {"plist": ...}, which gives parseBlockedPaths the same
                // input shape as stored data.
                if (blocked == null) {
                    try {
                        JSONObject json = new JSONObject();
                        String[] bs = new String[]{"/gift/sendMoneyGift",
                                "/gift/sendStar",
                                "/gift/sendBigGift",
                                "/gift/sendStorageGift",
                                "/gift/sendAlbumGift",
                                "/gift/openLuckyBox",
                                "/gift/buyMount",
                                "/mps/mobileLive/sendGift",
                                "/mps/showLive/sendGiftstar",
                                "/logic/shake/getMyShakeLottery",
                                "/mps/finance/exchangeCoin",
                                "/mps/finance/beanSettlement",
                                "/streamlive/gift/gifts",
                                "/streamlive/giftstar/sendGiftStar",
                                "/room/buySpeeder",
                                "/user/openStarCard",
                                "/user/openVip"};
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0, size = bs.length; i < size; i++) {
                            sb.append(bs[i]);
                            if (i < size - 1) {
                                sb.append(",");
                            }
                        }
                        json.put("plist", sb.toString());
                        blocked = json.toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            	parseBlockedPaths(blocked);
            }

            if (!blockedPaths.isEmpty()) {
                for (String blockedPath : blockedPaths) {
                    // Matching is by substring, so "/api/gift/sendStar?id=1" is blocked by the
                    // "/gift/sendStar" entry.
                    if (path.contains(blockedPath)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    public static class Keys {
    }

    public static class Options {
    }

    /**
     * Posted on the EventBus after a fetch has succeeded.
     */
    public static class ConfigFetchedEvent {
    }

    /**
     * Event type for a replaced config; MainFrameActivity subscribes to it.
     */
    public static class ConfigUpdatedEvent {
    }

}
