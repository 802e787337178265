package com.zaltatro.fanxing.shortvideo.utils;

import android.app.Activity;
import android.view.View;

public class ScreenUtils {

    /**
     * Whether the activity's content is on screen: not finishing, and its window's decor view is
     * shown.
     */
    public static boolean isShown(Activity activity) {
        if (activity == null || activity.isFinishing() || activity.getWindow() == null) {
            return false;
        }
        View decor = activity.getWindow().getDecorView();
        return decor != null && decor.isShown();
    }
}
