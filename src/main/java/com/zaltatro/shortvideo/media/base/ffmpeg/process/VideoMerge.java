package com.zaltatro.shortvideo.media.base.ffmpeg.process;

import com.zaltatro.shortvideo.media.base.ffmpeg.FFmpegCmd;
import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;
import com.zaltatro.shortvideo.media.base.ffmpeg.utils.ExecutorUtils;
import com.zaltatro.shortvideo.media.log.SVLog;

/**
 * Joins the files named in a concat-demuxer list file by stream copy, so the inputs must share
 * codec parameters.
 */
public class VideoMerge {

    public static final String TAG = VideoMerge.class.getSimpleName();

    private String mOutputPath = null;
    private String mInFileList= null;
    IProcessCallback mProcessCallback = null;

    /**
     * Constructor with two parameters
     * @param inFileList the input video merge file list
     * @param outputPath the output path
     */
    public VideoMerge (String inFileList, String outputPath){
        mInFileList = inFileList;
        mOutputPath = outputPath;

        SVLog.i(TAG, "video merge mInFileList:" + mInFileList + " mOutputPath:" + mOutputPath);
    }

    /**
     * check whether the received parameter is null or not.
     */
    private void checkParam() {
        //if param is null, callback onFail()
        if (mInFileList == null || mOutputPath == null) {
            if (mProcessCallback != null) {
                mProcessCallback.onFail();
            }
        }
    }

    /**
     * set the listener of the process state.
     * @param callback
     */
    public void setCallback(IProcessCallback callback) {
        mProcessCallback = callback;
        // Null parameters are reported as soon as a callback is set, and execute() then runs
        // nothing.
        checkParam();
    }

    /**
     * concat video by the file list
     */
    private void executeInternal() {
        SVLog.i(TAG, "executeInternal start");
        if (mInFileList == null || mOutputPath == null) {
            return;
        }
        boolean isSuccessed = false;

        String inputParam = "-i \"" + mInFileList + "\" ";
        String outParam = "\"" + mOutputPath + "\"";
        // "-safe 0" lets the list name absolute paths.
        String cmd = "ffmpeg -f concat -safe 0 " + inputParam +"-c copy -y " + outParam;
        SVLog.i(TAG, "cmd: " + cmd);
        isSuccessed = FFmpegCmd.executeFfmpegCmd(cmd, null);
        if (isSuccessed) {
            SVLog.i(TAG, "executeInternal isSuccessed:" + isSuccessed);
        } else {
            SVLog.i(TAG, "executeInternal isFailed:" + isSuccessed);
        }

        //accord to the result of processing, then callback the state of processing to the listener.
        if (isSuccessed && mProcessCallback != null) {
            mProcessCallback.onSuccess();
        } else if (mProcessCallback != null){
            mProcessCallback.onFail();
        }
    }

    /**
     * execute the process of video concatation
     * @param isAsync
     */
    public void execute(boolean isAsync) {
        if (!isAsync) {
            executeInternal();
        } else {
            // In async mode the callbacks arrive on the background executor's thread.
            ExecutorUtils.getBackgroundExecutor(TAG)
                    .execute(new Runnable() {
                        @Override
                        public void run() {
                            executeInternal();
                        }
                    });
        }
    }
}
