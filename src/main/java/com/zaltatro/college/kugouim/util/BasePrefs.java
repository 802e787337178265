/*
 * Wraps one named SharedPreferences file so subclasses can read and write typed values by key. The
 * file is looked up again on every access, and each write is committed on its own.
 */
package com.zaltatro.college.kugouim.util;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class BasePrefs {

    protected Context context;
    private int mode;
    private String prefName;

    public BasePrefs(Context context, String preName) {
        this.context = context;
        this.prefName = preName;
        // Mode is fixed to private here, and nothing else changes it.
        this.mode = Context.MODE_PRIVATE;
    }

    private SharedPreferences getPrefs() {
        return context.getSharedPreferences(prefName, mode);
    }

    /**
     * Returns defValue when the key is absent.
     */
    protected String getString(String key, String defValue) {
        return getPrefs().getString(key, defValue);
    }

    protected int getInt(String key, int defValue) {
        return getPrefs().getInt(key, defValue);
    }

    /**
     * commit writes synchronously and returns whether the value was persisted; putInt behaves the
     * same.
     */
    protected boolean putString(String key, String value) {
        return getPrefs().edit().putString(key, value).commit();
    }

    protected boolean putInt(String key, int value) {
        return getPrefs().edit().putInt(key, value).commit();
    }


}
