package com.zaltatro.shortvideo.media.base.ffmpeg.process;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zaltatro.shortvideo.media.base.ffmpeg.FFmpegCmd;
import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;
import com.zaltatro.shortvideo.media.base.ffmpeg.utils.ExecutorUtils;
import com.zaltatro.shortvideo.media.log.SVLog;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * Extracts JPEG frames at a fixed interval from a time range of a video.
 */
public class VideoMultiSnapshot {

    public static final String TAG = VideoMultiSnapshot.class.getSimpleName();

    private int mStartTimeMs = 0;
    //durations are in seconds
    private double mContinueTimeS = 0.0;
    private double mIntervalTimeS = 0.0;
    private String mInputPath = null;
    private String mOutputPath = null;
    private IProcessCallback mProcessCallback = null;

    /**
     * Constructor with two parameters
     * @param inputPath the input video path
     * @param outputPath the prefix of the output image paths
     */
    public VideoMultiSnapshot(String inputPath, String outputPath) {
        mInputPath = inputPath;
        mOutputPath = outputPath;
    }

    /**
     * set the range and the interval of the snapshots.
     * @param startTimeMs
     * @param continueTimeMs
     * @param intervalTimeMs
     */
    public void setParams(int startTimeMs, int continueTimeMs, int intervalTimeMs) {
        mStartTimeMs = startTimeMs;
        // Milliseconds become seconds for ffmpeg, e.g. 1500 gives 1.5.
        mContinueTimeS = continueTimeMs * 1.0 / 1000.0;
        mIntervalTimeS = intervalTimeMs * 1.0 / 1000.0;
    }

    /**
     * check whether the received parameter is null or not.
     */
    private void checkParam() {
        //if param is null, callback onFail()
        if (mInputPath == null || mOutputPath == null) {
            if (mProcessCallback != null) {
                mProcessCallback.onFail();
            }
        }
    }

    /**
     * decode the image file into a bitmap, then delete the file.
     * @param filePath
     * @return the bitmap, or null if the file does not exist or cannot be decoded
     */
    public Bitmap decodeFile(String filePath) {
        Bitmap bitmap = null;
        File file = new File(filePath);
        if (file.exists()) {
            try {
                FileInputStream fis = new FileInputStream(file);
                bitmap = BitmapFactory.decodeStream(fis);
                fis.close();
            } catch (Exception e) {
                e.printStackTrace();
                SVLog.e(TAG, "decodeFile error:" + e.getMessage());
            }
            // The file is deleted even when decoding fails, so each snapshot can be read only
            // once.
            file.delete();
        }
        return bitmap;
    }

    /**
     * set the listener of the process state.
     * @param callback
     */
    public void setCallback(IProcessCallback callback) {
        mProcessCallback = callback;
    }

    /**
     * take the snapshots of the video
     * @return true is process successfully; else return false.
     */
    public boolean executeInternal() {
        SVLog.i(TAG, "VideoMultiSnapshot executeInternal start");
        // Null parameters are reported, and the command is not run.
        checkParam();
        if (mInputPath == null || mOutputPath == null) {
            return false;
        }
        boolean isSuccessed = false;

        // The pattern is appended to the prefix for this call only; ffmpeg
        // numbers the images prefix1.jpeg, prefix2.jpeg, and so on.
        String outputPattern = mOutputPath + "%d.jpeg";

        //format the start offset as a time of day in UTC, so it reads as an elapsed duration.
        int audiostart = mStartTimeMs;
        SimpleDateFormat formatter = new SimpleDateFormat ("HH:mm:ss.SSS");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        String hms = formatter.format(audiostart);

        SVLog.i(TAG, "audiostart: "+ audiostart);
        SVLog.i(TAG, "hms is " + hms);

        String startParam = "\"" + hms + "\" ";
        String durationParam = "-t " + mContinueTimeS + " ";
        String inputParam = "-i \"" + mInputPath + "\" ";
        // One frame per interval, e.g. an interval of 2000 ms gives "fps=1/2.0", a frame every 2
        // s.
        String fpsParam = "-vf fps=fps=1/" + mIntervalTimeS + " ";
        String outParam = "\"" + outputPattern + "\"";
        // -ss and -t come before -i, so they seek and limit the input; -accurate_seek keeps the
        // start exact rather than on a keyframe.
        String cmd = "ffmpeg -accurate_seek -ss " + startParam + durationParam + inputParam + "-f image2 " + fpsParam + "-y " + outParam;

        SVLog.i(TAG, "VideoMultiSnapshot cmd: " + cmd);
        isSuccessed = FFmpegCmd.executeFfmpegCmd(cmd, null);

        if (isSuccessed) {
            SVLog.i(TAG, "VideoMultiSnapshot isSuccessed:" + isSuccessed);
        } else {
            SVLog.i(TAG, "VideoMultiSnapshot isFailed:" + isSuccessed);
        }

        //accord to the result of processing, then callback the state of processing to the listener.
        if (isSuccessed && mProcessCallback != null) {
            mProcessCallback.onSuccess();
        } else if (mProcessCallback != null){
            mProcessCallback.onFail();
        }

        return isSuccessed;
    }

    /**
     * execute the process of taking snapshots
     * @param isAsync
     */
    public void execute(boolean isAsync) {
        if (!isAsync) {
            executeInternal();
        } else {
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
