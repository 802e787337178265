package com.zaltatro.dormemex.util;

import android.content.res.Resources;

public class DisplayUtil {

    /**
     * dp to pixels for the screen's density, rounded to the nearest pixel. The gift configs give
     * their sizes and positions in dp.
     */
    public static int DpToPx(float dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
