package com.zaltatro.fanxing.core.common.storage;

import android.content.Context;

import com.zaltatro.shortvideo.common.helper.PrefsStore;

/**
 * Static shortcuts that read and write string values in the app's shared PrefsStore.
 */
public class PrefsHelper {

    public static String getPreference(Context context, String key) {
        return PrefsStore.getString(key, null);
    }
    
    public static void putPreference(Context context, String key, String value) {
        PrefsStore.putString(key, value);
    }
}
