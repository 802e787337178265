package com.zaltatro.fanxing.core.common.utils;

import android.content.Context;
import android.widget.Toast;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Short messages shown for a screen. The last toast of each screen is kept, so that clean() can
 * take it away when the screen is destroyed.
 */
public class ActivityCleaner {
    private static final Map<Context, Toast> toasts = new WeakHashMap<Context, Toast>();

    public static void showToast(Context context, CharSequence message) {
        if (context == null || message == null) {
            return;
        }
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        synchronized (toasts) {
            Toast old = toasts.put(context, toast);
            if (old != null) {
                old.cancel();
            }
        }
        toast.show();
    }

    public static void showToast(Context context, int resId) {
        if (context != null) {
            showToast(context, context.getString(resId));
        }
    }

    public static void showMessage(Context context, int resId) {
        showToast(context, resId);
    }

    public static void showError(Context context, String message) {
        showToast(context, message);
    }

    /**
     * Cancels the toast the screen still shows.
     */
    public static void clean(Context context) {
        Toast toast;
        synchronized (toasts) {
            toast = toasts.remove(context);
        }
        if (toast != null) {
            toast.cancel();
        }
    }
}
