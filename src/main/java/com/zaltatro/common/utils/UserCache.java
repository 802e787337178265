/*
 * Keeps per-user key-value settings in a JSON file in the app cache directory, with one shared
 * instance per id. getInstance creates and registers instances under a lock. The constructor loads
 * the file and falls back to an empty object if parsing fails. Reads come only from memory, and
 * each put writes the whole object back to disk.
 */
package com.zaltatro.common.utils;

import android.content.Context;

import com.zaltatro.common.utils.FileUtils2;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCache {

    private static final Map<Long, UserCache> instances = new HashMap<Long, UserCache>();

    public static UserCache getInstance(Context context, long kugouId) {
        synchronized (instances) {
            // Repeat calls with the same id return the same object, so the context matters only on
            // the first call.
            UserCache cache = instances.get(kugouId);
            if (cache == null) {
                cache = new UserCache(context, kugouId);
            }
            instances.put(kugouId, cache);
            return cache;
        }
    }

    private final File cacheFile;

    private JSONObject data;

    private UserCache(Context context, long kugouId) {
        // The file name is the id followed by "_user_cache", so id 42 gives "42_user_cache".
        cacheFile = new File(context.getCacheDir(), kugouId + "_user_cache");

        String jsonRaw = FileUtils2.readFileToString(cacheFile.getAbsolutePath(), "UTF-8");
        try {
            data = new JSONObject(jsonRaw);
        } catch (Exception e) {
            data = new JSONObject();
        }
    }

    /**
     * A missing key, or a value that cannot be converted, returns def.
     */
    public boolean getBoolean(String key, boolean def) {
        return data.optBoolean(key, def);
    }

    public long getLong(String key, long def) {
        return data.optLong(key, def);
    }

    public void putBoolean(String key, boolean value) {
        try {
            data.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        save();
    }

    public void putLong(String key, Long value) {
        try {
            data.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        save();
    }

    /**
     * Writes the whole serialized object each time, so the file always holds the full current
     * state.
     */
    private void save() {
        FileUtils2.writeFile(cacheFile.getAbsolutePath(), data.toString().getBytes());
    }

}
