// Stand-in for MMKV (com.tencent.mmkv), whose served library keeps its values through native code
// that cannot load on the JVM: a key-value store that keeps its values for real, in memory and in
// a SharedPreferences file of its own ("mmkv_<id>"), so they outlive the process.
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class MMKV {
    public static final int SINGLE_PROCESS_MODE = 1;
    public static final int MULTI_PROCESS_MODE = 2;

    private static Context appContext;
    private static final Map<String, MMKV> instances = new HashMap<String, MMKV>();

    private final SharedPreferences prefs;
    private final Map<String, Object> values = new ConcurrentHashMap<String, Object>();

    private MMKV(SharedPreferences prefs) {
        this.prefs = prefs;
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            if (entry.getValue() != null) {
                values.put(entry.getKey(), entry.getValue());
            }
        }
    }

    /** Must run once before any store is opened. */
    public static void initialize(Context context) {
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
    }

    /** The store named id; the same instance for the same id. */
    public static MMKV mmkvWithID(String id, int mode) {
        if (appContext == null) {
            throw new IllegalStateException("You should Call MMKV.initialize() first.");
        }
        // The mode argument is ignored here: each id gets one cached instance, whose values were
        // read into memory once. So, unlike MMKV in MULTI_PROCESS_MODE, it never sees writes made
        // by another process.
        synchronized (instances) {
            MMKV kv = instances.get(id);
            if (kv == null) {
                kv = new MMKV(appContext.getSharedPreferences("mmkv_" + id, Context.MODE_PRIVATE));
                instances.put(id, kv);
            }
            return kv;
        }
    }

    /** Copies every entry of preferences into this store; returns how many were copied. */
    @SuppressWarnings("unchecked")
    public int importFromSharedPreferences(SharedPreferences preferences) {
        Map<String, ?> all = preferences.getAll();
        SharedPreferences.Editor editor = prefs.edit();
        int count = 0;
        for (Map.Entry<String, ?> entry : all.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (key == null || value == null) {
                continue;
            }
            if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else if (value instanceof String) {
                editor.putString(key, (String) value);
            } else if (value instanceof Set) {
                value = new HashSet<String>((Set<String>) value);
                editor.putStringSet(key, (Set<String>) value);
            } else {
                continue;
            }
            values.put(key, value);
            count++;
        }
        editor.apply();
        return count;
    }

    /**
     * Returns a copy of every stored entry, unlike the public MMKV, whose getAll throws
     * UnsupportedOperationException and points callers to allKeys.
     */
    public Map<String, ?> getAll() {
        return new HashMap<String, Object>(values);
    }

    public boolean encode(String key, boolean value) {
        values.put(key, value);
        prefs.edit().putBoolean(key, value).apply();
        return true;
    }

    public boolean encode(String key, int value) {
        values.put(key, value);
        prefs.edit().putInt(key, value).apply();
        return true;
    }

    public boolean encode(String key, long value) {
        values.put(key, value);
        prefs.edit().putLong(key, value).apply();
        return true;
    }

    /** A null value removes the key. */
    public boolean encode(String key, String value) {
        if (value == null) {
            return remove(key);
        }
        values.put(key, value);
        prefs.edit().putString(key, value).apply();
        return true;
    }

    /** A null value removes the key. */
    public boolean encode(String key, Set<String> value) {
        if (value == null) {
            return remove(key);
        }
        Set<String> copy = new HashSet<String>(value);
        values.put(key, copy);
        prefs.edit().putStringSet(key, copy).apply();
        return true;
    }

    public boolean decodeBool(String key, boolean defaultValue) {
        Object value = values.get(key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public int decodeInt(String key, int defaultValue) {
        Object value = values.get(key);
        return value instanceof Number ? ((Number) value).intValue() : defaultValue;
    }

    public long decodeLong(String key, long defaultValue) {
        Object value = values.get(key);
        return value instanceof Number ? ((Number) value).longValue() : defaultValue;
    }

    public String decodeString(String key, String defaultValue) {
        Object value = values.get(key);
        return value instanceof String ? (String) value : defaultValue;
    }

    /** A copy of the stored set, so changing it changes nothing stored. */
    @SuppressWarnings("unchecked")
    public Set<String> decodeStringSet(String key, Set<String> defaultValue) {
        Object value = values.get(key);
        return value instanceof Set ? new HashSet<String>((Set<String>) value) : defaultValue;
    }

    private boolean remove(String key) {
        values.remove(key);
        prefs.edit().remove(key).apply();
        return true;
    }
}
