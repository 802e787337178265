/*
 * Thin wrappers that choose a duration and forward to the makeToast and makeTextForResource
 * methods inherited from the parent ToastUtils class.
 */
package com.zaltatro.shortvideo.common.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示：沿用 com.zaltatro.fanxing.core.common.utils.ToastUtils 的共享Toast
 */
public class ToastUtils extends com.zaltatro.fanxing.core.common.utils.ToastUtils {

    public static Toast makeToast(Context context, CharSequence text) {
        return makeToast(context, text, Toast.LENGTH_SHORT);
    }

    public static Toast makeLongToast(Context context, CharSequence text) {
        return makeToast(context, text, Toast.LENGTH_LONG);
    }

    /**
     * The duration is passed through unchanged to the inherited makeToast.
     */
    public static Toast makeToastWithDuration(Context context, CharSequence text, int duration) {
        return makeToast(context, text, duration);
    }

    /**
     * The resource variant goes through makeTextForResource instead of makeToast, taking a
     * resource id in place of text.
     */
    public static Toast makeToastFromRes(Context context, int resId, int duration) {
        return makeTextForResource(context, resId, duration);
    }
}
