/*
 * Java side of the native ffmpeg and ffprobe runners. Each entry point loads the native libraries
 * through JniUtils, then runs its command under one shared lock, so commands from any thread run
 * one at a time. While an ffmpeg command runs, its callback is kept in a static field that native
 * code reaches through onEventCallback. ffprobe commands run with no callback.
 */
package com.zaltatro.shortvideo.media.base.ffmpeg;

import android.os.Bundle;

import com.zaltatro.shortvideo.media.base.annotations.CalledByNative;
import com.zaltatro.shortvideo.media.base.ffmpeg.utils.JniUtils;
import com.zaltatro.shortvideo.media.log.SVLog;

/**
 * 执行ffmpeg/ffprobe命令行（native库 mediabase）。同一时间只执行一条命令
 */
public class FFmpegCmd {

    public static final String TAG = FFmpegCmd.class.getSimpleName();

    private static final Object LOCK = new Object();
    /**
     * Set only while LOCK is held for an ffmpeg command, and cleared in finally, so events from a
     * later command never reach an earlier callback.
     */
    private static IFfmpegCallback sCallback;

    private static native int executeFfmpegCmdNative(String cmd);

    private static native String executeFfprobeCmdNative(String cmd);

    /**
     * @return 命令执行成功（返回码0）时为true；native库不可用时为false
     */
    public static boolean executeFfmpegCmd(String cmd, IFfmpegCallback callback) {
        // Called on every entry. If the libraries are not loaded, the method returns false instead
        // of calling a native method.
        JniUtils.loadLibrarys();
        if (!JniUtils.isLoaded()) {
            SVLog.e(TAG, "executeFfmpegCmd: native libraries not loaded");
            return false;
        }
        // Callers wait here until the command that is running finishes, because the lock is held
        // for the whole native call.
        synchronized (LOCK) {
            sCallback = callback;
            try {
                int ret = executeFfmpegCmdNative(cmd);
                SVLog.i(TAG, "executeFfmpegCmd ret:" + ret);
                return ret == 0;
            } catch (Throwable e) {
                SVLog.e(TAG, "executeFfmpegCmd error:" + e.getMessage());
                return false;
            } finally {
                sCallback = null;
            }
        }
    }

    /**
     * @return ffprobe输出（JSON）；失败时为null
     */
    public static String executeFfprobeCmd(String cmd) {
        JniUtils.loadLibrarys();
        if (!JniUtils.isLoaded()) {
            SVLog.e(TAG, "executeFfprobeCmd: native libraries not loaded");
            return null;
        }
        // Shares LOCK with ffmpeg commands, so a probe also waits for any running ffmpeg job.
        synchronized (LOCK) {
            try {
                return executeFfprobeCmdNative(cmd);
            } catch (Throwable e) {
                SVLog.e(TAG, "executeFfprobeCmd error:" + e.getMessage());
                return null;
            }
        }
    }

    /**
     * native在命令执行过程中回调，转给当前命令的回调
     */
    @CalledByNative
    public static void onEventCallback(Bundle args) {
        // Copied to a local first, so a clear happening at the same time between the null check
        // and the call cannot throw NullPointerException.
        IFfmpegCallback callback = sCallback;
        if (callback != null) {
            callback.onCallback(args);
        }
    }
}
