package com.zaltatro.fanxing.core.widget.ptr.util;

import android.content.res.Resources;

public class PtrDisplayUtils {

    public static int dpToPx(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
