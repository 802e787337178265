/*
 * Thin facade over one MediaProcess built in the constructor. Every other method forwards straight
 * to it, so call order, threading and callback timing are whatever MediaProcess defines.
 */
package com.zaltatro.shortvideo.media.process.api;

import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;
import com.zaltatro.shortvideo.media.common.ProcessParam;
import com.zaltatro.shortvideo.media.process.MediaProcess;

public class MediaProcessApi {

    public static final String TAG = MediaProcessApi.class.getSimpleName();

    MediaProcess mMediaProcess = null;

    public MediaProcessApi(boolean useHardWare, String sourcePath, String destPath) {
        // Hardware processing is always disabled, whatever the caller asks for
        mMediaProcess = new MediaProcess(false, sourcePath, destPath);
    }

    /**
     * Both parameter objects and the comment string go through unchanged.
     */
    public void init(ProcessParam processParam, AudioProcessParam audioProcessParam, String comment) {
        mMediaProcess.init(processParam, audioProcessParam, comment);
    }

    public void setCallback(IProcessCallback callback) {
        mMediaProcess.setCallback(callback);
    }

    public void start() {
        mMediaProcess.start();
    }

    public void cancel() {
        mMediaProcess.cancel();
    }
}
