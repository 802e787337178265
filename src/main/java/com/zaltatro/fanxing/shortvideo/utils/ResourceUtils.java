/*
 * Looks up drawables and colours by resource id through ContextCompat, which covers the
 * differences between platform API levels.
 */
package com.zaltatro.fanxing.shortvideo.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

public class ResourceUtils {

    public static Drawable getDrawable(Context context, int resId) {
        return ContextCompat.getDrawable(context, resId);
    }

    public static int getColor(Context context, int resId) {
        return ContextCompat.getColor(context, resId);
    }
}
