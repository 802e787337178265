/*
 * Declares native entry points that run ffmpeg and ffprobe command strings. Native code calls back
 * into onEventCallback, which passes each event Bundle to the static callback only when one is
 * set.
 */
package com.zaltatro.ffmpeg;

import android.os.Bundle;

import java.util.concurrent.atomic.AtomicBoolean;

public class FFmpegCmd {

    public static final String TAG = FFmpegCmd.class.getSimpleName();

    private static AtomicBoolean running = new AtomicBoolean();
    private static EventCallback callback;

    static {

        // The libraries load once, on class initialization; if any library is missing,
        // initialization fails with UnsatisfiedLinkError.
        System.loadLibrary("x264");
        System.loadLibrary("fdk-aac");
        System.loadLibrary("ffmpeg");
        System.loadLibrary("liveplayer");
    }

    private static native int executeFfmpegCmdNative(final String cmd);

    private static native String executeFfprobeCmdNative(final String cmd);

    // Called from native code to forward events to the registered callback.
    public static void onEventCallback(final Bundle args) {
        if (callback != null) {
            callback.onEvent(args);
        }
    }
}
