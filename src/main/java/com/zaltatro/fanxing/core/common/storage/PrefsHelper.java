package com.zaltatro.fanxing.core.common.storage;

import android.content.Context;

/**
 * Static shortcuts that read and write string values through the shared PrefsStore instance for
 * the given context.
 */
public class PrefsHelper {

    public static String getPreference(Context context, String key) {
        return PrefsStore.getInstance(context).get(key);
    }
    
    public static void putPreference(Context context, String key, String value) {
        PrefsStore.getInstance(context).put(key, value);
    }
}
