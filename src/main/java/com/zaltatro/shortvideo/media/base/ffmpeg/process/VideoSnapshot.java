/*
 * Grabs one video frame into an image file with an ffmpeg command and can read it back as a
 * Bitmap. The constructor and setters fix input, output and start time. executeInternal builds and
 * runs the command and reports to the optional IProcessCallback, and execute runs it inline or on
 * a background executor. setMediaTime runs it inline at a new time, then decodes the image and
 * deletes it.
 */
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

public class VideoSnapshot {
	public final static String TAG = VideoSnapshot.class.getSimpleName();

	private int mStartMs = 0;
	private String mOutputPath = null;
	private String mInputPath = null;
	private IProcessCallback mProcessCallback = null;

	public VideoSnapshot(String inputPath, String outputPath, int time) {
		mInputPath = inputPath;
		mOutputPath = outputPath;
		mStartMs = time;
	}

	/**
	 * Only notifies onFail for a missing path, so executeInternal still checks the paths itself
	 * before building the command.
	 */
	private void checkParam() {
		if (mInputPath == null || mOutputPath == null) {
			if (mProcessCallback != null) {
				mProcessCallback.onFail();
			}
		}
	}

	public void setOutputPath(String outputPath) {
		mOutputPath = outputPath;
	}
	public void setCallback(IProcessCallback callback) {
		mProcessCallback = callback;
	}

	/**
	 * Returns null when the file is absent or cannot be decoded; an existing file is deleted after
	 * the attempt either way.
	 */
	private Bitmap decodeFile(String path) {
		Bitmap b = null;
		File f = new File(path);
		if (f.exists()) {
			try {
				FileInputStream fis = new FileInputStream(f);
				b = BitmapFactory.decodeStream(fis);
				fis.close();
			} catch (Exception e) {
				e.printStackTrace();
				SVLog.e(TAG, "decodeFile error:" + e.getMessage());
			}
			f.delete();
		}
		return b;
	}
	public Bitmap setMediaTime(int time) {
		Bitmap result = null;
		mStartMs = time;
		boolean ret = executeInternal();
		if (ret) {
			result = decodeFile(mOutputPath);
		}
		return result;
	}

	public boolean executeInternal() {
		SVLog.i(TAG,"VideoSnapshot executeInternal start");
		checkParam();
		if (mInputPath == null || mOutputPath == null) {
			return false;
		}
		StringBuilder sbCmd = new StringBuilder();
		sbCmd.append("ffmpeg ");
		sbCmd.append("-accurate_seek ");

		// SimpleDateFormat treats the number as epoch millis in the default zone, so subtracting
		// the raw offset makes HH:mm:ss.SSS show elapsed time: 65500 ms prints as 00:01:05.500.
		int audiostart = mStartMs - TimeZone.getDefault().getRawOffset();

		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss.SSS");
		String hms = formatter.format(audiostart);
		// A negative time drops -ss, so the first frame is taken.
		if (mStartMs >= 0) {
			sbCmd.append("-ss ");
			sbCmd.append("\"" + hms + "\" ");
		}
		sbCmd.append("-i \"" + mInputPath + "\" ");
		sbCmd.append("-t 0.001 ");
		sbCmd.append("-f image2 ");
		sbCmd.append("-vframes 1 ");
		sbCmd.append("-y ");
		sbCmd.append("\"" + mOutputPath + "\"");

		boolean ret = FFmpegCmd.executeFfmpegCmd(sbCmd.toString(), null);
		if (ret) {
			SVLog.i(TAG, "VideoSnapshot executeFfmpegCmd isSuccessed:" + ret);
		} else {
			SVLog.i(TAG, "VideoSnapshot executeFfmpegCmd isFailed:" + ret);
		}

		if (ret && mProcessCallback != null) {
			mProcessCallback.onSuccess();
		} else if(mProcessCallback != null) {
			mProcessCallback.onFail();
		}

		return ret;
	}

	public void execute(boolean isAsync) {
		if (!isAsync) {
			executeInternal();
		} else {
			ExecutorUtils.getBackgroundExecutor(TAG).execute(new Runnable() {
				@Override
				public void run() {
					executeInternal();
				}
			});
		}
	}

}
