/*
 * Base for one-shot ffmpeg jobs. A subclass supplies the command string and the expected output
 * length. executeInternal runs the command through FFmpegCmd, turns native "frame_pts" events into
 * progress from 0 to 99, and ends with onSuccess or onFail. execute runs the job inline, or on a
 * single-thread executor named after the subclass's simple name, so jobs of the same class queue
 * one behind another.
 */
package com.zaltatro.shortvideo.media.base.api;

import android.os.Bundle;

import com.zaltatro.shortvideo.media.base.ffmpeg.FFmpegCmd;
import com.zaltatro.shortvideo.media.base.ffmpeg.IFfmpegCallback;
import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;
import com.zaltatro.shortvideo.media.base.ffmpeg.utils.ExecutorUtils;

/**
 * 执行一条ffmpeg命令，按输出时长换算进度并回调结果
 */
abstract class FfmpegTask {

    /**
     * Optional. With no callback the job still runs, but reports nothing.
     */
    protected IProcessCallback callback;

    public void setCallback(IProcessCallback callback) {
        this.callback = callback;
    }

    /**
     * 要执行的命令；返回null表示参数不对
     */
    protected abstract String buildCommand();

    /**
     * 输出时长，秒；用于换算进度，不大于0时不报进度
     */
    protected abstract double outputDurationS();

    boolean executeInternal() {
        String cmd = buildCommand();
        if (cmd == null) {
            if (callback != null) {
                callback.onFail();
            }
            return false;
        }
        // Worked out once before the command starts, so each progress event reuses it.
        final double total = outputDurationS();
        boolean ok = FFmpegCmd.executeFfmpegCmd(cmd, new IFfmpegCallback() {
            // The highest percentage already reported. It starts at -1 so that 0 can be sent
            // first.
            private int last = -1;

            @Override
            public void onCallback(Bundle bundle) {
                if (bundle == null || total <= 0 || callback == null) {
                    return;
                }
                // Example: frame_pts 4.5 s of a 10 s output gives 45. Repeated or falling values
                // are dropped, and 100 or more is never sent as progress, so only onSuccess marks
                // the end.
                int progress = (int) (bundle.getDouble("frame_pts") / total * 100);
                if (progress > last && progress >= 0 && progress < 100) {
                    last = progress;
                    callback.onProgress(progress);
                }
            }
        });
        // Result callbacks fire on the thread that ran the command, which is the background thread
        // in async mode.
        if (callback != null) {
            if (ok) {
                callback.onSuccess();
            } else {
                callback.onFail();
            }
        }
        return ok;
    }

    public void execute(boolean isAsync) {
        if (!isAsync) {
            executeInternal();
            return;
        }
        // Jobs with the same simple class name share one daemon thread and run in the order they
        // were submitted.
        ExecutorUtils.getBackgroundExecutor(getClass().getSimpleName()).execute(new Runnable() {
            @Override
            public void run() {
                executeInternal();
            }
        });
    }

    static String quote(String path) {
        // Example: /sd/a b.mp4 becomes "/sd/a b.mp4", with double quotes around the path.
        return "\"" + path + "\"";
    }
}
