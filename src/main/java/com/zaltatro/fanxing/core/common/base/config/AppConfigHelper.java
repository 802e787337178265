/*
 * Lazily loads a Base64-encoded JSON config from shared preferences and serves string values from
 * it. On first read, ensureLoaded decodes the stored value and parses it into a JSONObject. If
 * nothing usable was stored, an empty object is used, so getString then returns the default. All
 * access to the object locks on ConfigHelper.class, the same monitor that ConfigHelper uses.
 */
package com.zaltatro.fanxing.core.common.base.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.zaltatro.shortvideo.common.util.Base64Codec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * App公共配置 数据
 */
public class AppConfigHelper {
    private static int retryCount = 0;

    private static volatile boolean loading = false;

    private static JSONObject config = null;

    /**
     * 加载缓存在本地的配置
     */
    private static void loadConfig(Context ctx) {
        if (ctx != null) {
            SharedPreferences sp = getPrefs(ctx);
            // Reads key "dk_app_config_data" from the "dk_app_base_config" file. A missing value,
            // empty value or undecodable value leaves config unchanged.
            String jsonBase64 = sp.getString("dk_app_config_data", null);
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
            // Guarantees a non-null object after the first load, so getString never dereferences
            // null.
            if (config == null) {
                config = new JSONObject();
            }
        }
    }

 

    private static SharedPreferences getPrefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(
                "dk_app_base_config", 0);
    }



    private static void parseConfig(String configJson) {
        if (!TextUtils.isEmpty(configJson)) {
            try {
                synchronized (ConfigHelper.class) {
                    // A successful parse replaces the whole object and also clears the cached
                    // socket sessions. Invalid JSON is only logged and keeps the previous config.
                    config = new JSONObject(configJson);
                    SocketSessionCache.clearSessions();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private static void ensureLoaded() {
        if (config == null) {
            loadConfig(SdkFacade.getApplication());
        }
    }

    public static String getString(String key, String defaultVal) {
        ensureLoaded();
        synchronized (ConfigHelper.class) {
            // optString returns defaultVal when the key is absent.
            return config.optString(key, defaultVal);
        }
    }

    public static class Keys {
    }

    /**
     * Event type for changes of the app config; MainFrameActivity subscribes to it.
     */
    public static class ConfigEvent {
    }
    
}
