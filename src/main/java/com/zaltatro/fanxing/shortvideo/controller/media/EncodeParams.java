/*
 * Holds encoder settings and picks the camera preview fps range for 25 fps.
 */
package com.zaltatro.fanxing.shortvideo.controller.media;

import android.annotation.TargetApi;
import android.hardware.Camera;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

public class EncodeParams {
    // Preview fps ranges are scaled by 1000, so this stands for 25 fps.
    private static final int FRAME_RATE = 25000;
    private static final String storageRoot = Environment.getExternalStorageDirectory().getPath();

    public String mimeType = "video/avc";
    public int bitrate = 4 * 1024 * 1024;
    public int frameRate = 5;
    public int[] fpsRange;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void selectPreviewFpsRange(Camera.Parameters cameraParams) {
        int[] selected = null;
        if (cameraParams != null && cameraParams.getSupportedPreviewFpsRange() != null) {
            for (int[] fps : cameraParams.getSupportedPreviewFpsRange()) {
                if (fps[1] >= FRAME_RATE) {
                    selected = fps;
                }
            }
        }
        if (selected == null) {
            Log.e("VideoParam", String.format("Not support fps: %d", 25));
        }
        fpsRange = selected;
    }
}
