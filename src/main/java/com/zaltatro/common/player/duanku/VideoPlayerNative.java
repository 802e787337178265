/*
 * Java side of the native player: each instance's native methods go to the loaded libraries, and
 * native_init is the class-wide setup that NativeLibLoader runs after loading them. Events from
 * native code pass through two private static hooks to a single process-wide NativeCallback.
 */
package com.zaltatro.common.player.duanku;

import android.view.Surface;

import com.zaltatro.common.player.liveplayer.PlayController;

public class VideoPlayerNative {
    public long mNativeContext;
    public PlayController.EventHandler mEventHandler;
    /**
     * Static, so one callback serves every instance; setting a new one replaces the old one, and
     * events are dropped while it is null.
     */
    private static VideoPlayerNative.NativeCallback mCallback = null;

    public VideoPlayerNative(PlayController.EventHandler handler) {
        mEventHandler = handler;
    }

    public static void setCallbackFromNative(VideoPlayerNative.NativeCallback nativePlayerCallback) {
        mCallback = nativePlayerCallback;
    }

    private static void postEventFromNative(Object weakThis, int what, int arg1, int arg2) {
        if (mCallback != null) {
            mCallback.postEventFromNative(weakThis, what, arg1, arg2);
        }
    }

    private static void postDataFromNative(Object weakThiz, int what, int arg1, int arg2, byte[] data) {
        if (mCallback != null) {
            mCallback.postDataFromNative(weakThiz, what, arg1, arg2, data);
        }
    }

    public native void native_setup();

    public final static native void native_init();

    public native void _setDataSource(Object playParams);

    public native void setVolume(float volume);

    public native boolean initNewRender(Surface surface, int screenWidth, int screenHeight);

    public native void releaseNewRender();

    public native int getVideoHeight();

    public native int getVideoWidth();

    public native void seekTo(int offset);

    public native long getPlayDurationMs();

    public native long getPlayPositionMs();

    public native void _stopPlay();

    public native void release();

    public native int getPlayStatus();

    public native void startPlay();

    public native void pausePlay();

    /**
     * Receives each native event with its code and two integer arguments; the data variant also
     * carries a byte payload.
     */
    public interface NativeCallback {
        void postEventFromNative(Object player, int what, int arg1, int arg2);

        void postDataFromNative(Object player, int what, int arg1, int arg2, byte[] data);
    }
}
