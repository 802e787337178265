/*
 * Wraps a native video-effect engine: the constructor runs native_setup, and all style, beauty,
 * face-data, viewport and rendering calls are native methods taking plain ints, floats and
 * buffers. The only Java logic is postEventFromNative, which routes one event id to the
 * face-status handler.
 */
package com.zaltatro.common.player.liveplayer.VideoEffect;

import android.util.Log;

import com.sensetime.sensear.detectResult.SenseArDetectResult;

public class VideoEffect {
    public static final String TAG = "VideoEffect";

    static enum BeautyParams {
        TexelSpacing,
        DistanceNormal,
        SmoothFactor,
        WhiteFactor,
        SoftlyFactor,
        PinklyFactor,
        Sharpness,
    }

    private long mNativeContext;

    /**
     * Event id that postEventFromNative matches; the public FACE constants below are status codes
     * ranging from -1 (failed) to 3 (finish).
     */
    private static final int KPLAYER_MENG_FACE_STATUS = 16;
    public static final int KPLAYER_MENG_FACE_FAILED = -1;
    public static final int KPLAYER_MENG_FACE_READY = 1;
    public static final int KPLAYER_MENG_FACE_START = 2;
    public static final int KPLAYER_MENG_FACE_FINISH = 3;

    /**
     * Native initialisation runs inside the constructor, so it has happened before the object
     * reaches any caller.
     */
    public VideoEffect() {
        native_setup();
    }

    public static native void setAssetsPath(String path);

    private static void postMengFaceEvent(int pid, int status) {

    }

    public native void addAnimatePath(String samplePath, int timeStamp);

    public native void switchStyle(int effectType, int ShortVideoTypesetSpecialtyType,
                                   float effectMode);

    public native void setEffectEnable(int enable);

    public native void setEffectType(int type);

    public native void setStyleType(int type);

    public native void setFaceDetectResult(SenseArDetectResult faceDetectResult, int faceOrt, int extra);

    public native void render(byte[] imageData, int width, int height, int textureid);

    public native void setBeautyEnable(int value);

    public native void setImageRotation(final int cameraId, final int rotation, int finishCrop);

    public native void setViewport(int x, int y, int width, int height);

    public native void setBeautyLevel(int level);

    public native void setBeautyParams(int pid, float value);

    public native void renderTexture(int processTextureId,int width, int height, int offset, int finishCrop);


    public native void destroy();

    public native void native_setup();

    /**
     * Dispatches on pid: only 16 is handled, passing status and textid on to postMengFaceEvent;
     * any other id is only logged at info level.
     */
    private static void postEventFromNative(int pid, int status, int textid) {
        switch (pid) {
            case KPLAYER_MENG_FACE_STATUS:
                postMengFaceEvent(status, textid);
                break;
            default:
                Log.i(TAG, "not use msg id!");
                break;
        }
    }
}
