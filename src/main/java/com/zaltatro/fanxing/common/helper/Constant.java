package com.zaltatro.fanxing.common.helper;

import android.content.Context;

import com.zaltatro.collegeshortvideo.FxApplication;

/**
 * Remembers which accounts were registered on this device, and when.
 */
public final class Constant {

    public static final Constant INSTANCE = new Constant();

    private static final String PREFS = "fx_registered_users";

    private Constant() {
    }

    /**
     * Records that the account userId was just registered here.
     */
    public void userRegister(long userId) {
        Context context = FxApplication.appContext;
        if (context == null || userId <= 0) {
            return;
        }
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putLong(String.valueOf(userId), System.currentTimeMillis())
                .apply();
    }
}
