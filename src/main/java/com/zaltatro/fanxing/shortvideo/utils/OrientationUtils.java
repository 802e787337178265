/*
 * Turns the Surface rotation constant of an activity's default display into degrees.
 */
package com.zaltatro.fanxing.shortvideo.utils;

import android.app.Activity;
import android.view.Surface;

public class OrientationUtils {

    /**
     * The screen's rotation from its natural orientation, in degrees: 0, 90, 180 or 270.
     */
    public static int getRotation(Activity activity) {
        // A null activity throws here.
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            // ROTATION_0 and any value other than the three listed constants give 0.
            case Surface.ROTATION_0:
            default:
                return 0;
        }
    }
}
