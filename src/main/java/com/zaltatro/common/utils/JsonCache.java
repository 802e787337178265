/*
 * Keeps JSON texts as files in a json_cache folder under the application's cache directory, one
 * file per key, named through FileUtils2.getFileKey. get hands out one shared instance per folder
 * path, so all callers lock on the same object. put writes the text or, for a null value, deletes
 * the file. The JSON methods wrap the string ones, and empty or unparsable text reads as null.
 */
package com.zaltatro.common.utils;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * A small cache of JSON texts on disk, a file a key in the app's cache folder ("json_cache").
 * Values live until they are replaced; a missing or unreadable entry reads as null.
 */
public class JsonCache {

    /**
     * One instance per absolute folder path, guarded by locking on this map in get.
     */
    private static final Map<String, JsonCache> caches = new HashMap<>();

    private final File dir;

    private JsonCache(File dir) {
        this.dir = dir;
    }

    public static JsonCache get(Context context) {
        File dir = new File(context.getApplicationContext().getCacheDir(), "json_cache");
        synchronized (caches) {
            JsonCache cache = caches.get(dir.getAbsolutePath());
            if (cache == null) {
                cache = new JsonCache(dir);
                caches.put(dir.getAbsolutePath(), cache);
            }
            return cache;
        }
    }

    public static JsonCache getInstance(Context context) {
        return get(context);
    }

    /**
     * Synchronized with getAsString, so on one instance a read never runs during a write; an empty
     * key is ignored.
     */
    public synchronized void put(String key, String value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (value == null) {
            FileUtils2.deleteFile(fileOf(key));
            return;
        }
        FileUtils2.writeString(value, fileOf(key).getAbsolutePath());
    }

    public void put(String key, JSONObject value) {
        put(key, value == null ? null : value.toString());
    }

    public synchronized String getAsString(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        return FileUtils2.readString(fileOf(key).getAbsolutePath());
    }

    public JSONObject getAsJSONObject(String key) {
        String text = getAsString(key);
        // An empty file and a missing one both give null here, before any parsing.
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (Exception e) {
            return null;
        }
    }

    public JSONObject getJson(String key) {
        return getAsJSONObject(key);
    }

    private File fileOf(String key) {
        return new File(dir, FileUtils2.getFileKey(key));
    }
}
