/*
 * Re-encodes a video with ffmpeg into an H.264/AAC file whose picture is scaled to a target size
 * and padded onto a larger canvas, optionally trimmed by start time and duration. setParams must
 * be called before execute, because execute and the progress callback both dereference the params.
 * execute probes the input, builds the command and runs it synchronously, turning ffmpeg's
 * per-frame callbacks into progress reports. Inputs without audio get a generated silent track so
 * the output always has an audio stream.
 */
package com.zaltatro.shortvideo.media.base.ffmpeg.process;

import android.os.Bundle;

import com.zaltatro.shortvideo.media.base.api.TranscodeParams;
import com.zaltatro.shortvideo.media.base.ffmpeg.FFmpegCmd;
import com.zaltatro.shortvideo.media.base.ffmpeg.IFfmpegCallback;
import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;
import com.zaltatro.shortvideo.media.log.SVLog;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class VideoTranscode {
	public final static String TAG = VideoTranscode.class.getSimpleName();
	
	String mInputPath = null;
	String mOutputPath = null;
	TranscodeParams mTranscodeParams = null;
	IProcessCallback mProcessCallback = null;
	IFfmpegCallback mFfmpegCallback = null;
	
	/**
	 * mCount counts callbacks whose progress is in range; mProcessCount keeps the highest progress
	 * seen, so reports never go backwards.
	 */
	private int mCount = 0;
	private int mProcessCount = 0;
	
	public VideoTranscode(String inputPath, String outputPath) {
		mInputPath = inputPath;
		mOutputPath = outputPath;
		mFfmpegCallback = new IFfmpegCallback() {
			
			@Override
			public void onCallback(Bundle bundle) {
				if (bundle == null) {
					return;
				}
				if (mTranscodeParams.durationS <= 0) {
					return;
				}
				double ptsd = bundle.getDouble("frame_pts");
				// Progress is the percentage of the requested duration reached: frame_pts 12.5
				// with durationS 50 gives 25. Only values 0 to 99 count, and only every tenth such
				// callback is reported.
				int progress = (int) ((ptsd / mTranscodeParams.durationS) * 100);
				if (mProcessCallback != null && progress >= 0 && progress < 100) {
					mCount ++;
					if (progress > mProcessCount) {
						mProcessCount = progress;
					}
					if (mCount % 10 == 0) {
						mProcessCallback.onProgress(mProcessCount);
					}
				}
			}
		};
	}
	
	public void setParams(TranscodeParams transcodeParams) {
		mTranscodeParams = transcodeParams;
	}
	
	public void setCallBack(IProcessCallback callBack) {
		mProcessCallback = callBack;
	}
	
	public boolean execute() {
		if (mInputPath == null || mOutputPath == null) {
			if (mProcessCallback != null) {
				mProcessCallback.onFail();
			}
			return false;
		}
		MediaInfo mediaInfo = Ffprobe.getMediaInfo(mInputPath);
		if (mediaInfo == null) {
			if (mProcessCallback != null) {
				mProcessCallback.onFail();
			}
			return false;
		}
		double duration = mediaInfo.duration; //s
		int width = mediaInfo.width;
		int height = mediaInfo.height;
		int rotate = (int) mediaInfo.v_rotate;
		float frame_rate = mediaInfo.frame_rate;
		
		int audioInputIndex = 0;
		StringBuilder sbCmd = new StringBuilder();
		sbCmd.append("ffmpeg ");
		// Adds a silent lavfi input first, capped by the -t before it at the requested or probed
		// duration; the real file then becomes input 1, which the filter selects with [1:v].
		if (mediaInfo.audio_codec_name == null) {		
			if (mTranscodeParams.durationS > 0) {
				sbCmd.append("-t " + mTranscodeParams.durationS);
			} else {
				sbCmd.append("-t " + duration);
			}
			sbCmd.append(" -f lavfi -i \"aevalsrc=0|0\" ");
			audioInputIndex = 1;
		}
		
		sbCmd.append("-accurate_seek ");
		
		String hms = null;
		if (mTranscodeParams.startTimeMS >= 0) {
			// Subtracting the zone's raw offset makes the formatter print elapsed time, so 1500 ms
			// becomes 00:00:01.500.
			double audiostart = (double) (mTranscodeParams.startTimeMS - TimeZone
					.getDefault().getRawOffset());
			SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss.SSS");
			hms = formatter.format(audiostart);
		}				
		if (hms != null) {
			sbCmd.append("-ss ");
			sbCmd.append("\"" + hms + "\" ");
		}
		
		sbCmd.append("-i \"" + mInputPath + "\"");
		
		if (mTranscodeParams.durationS > 0) {
			sbCmd.append(" -t ");
			sbCmd.append(mTranscodeParams.durationS);
		}
		sbCmd.append(" -profile:v ");
		sbCmd.append("high ");
		sbCmd.append("-filter_complex \"");
		// Scales to targetWidth x targetHeight, then pads to totalWidth x totalHeight with the
		// picture's top-left at targetX,targetY and the rest filled with backgroundColor.
		sbCmd.append("[" + audioInputIndex + ":v] scale=" + mTranscodeParams.targetWidth + ":" + mTranscodeParams.targetHeight + " [v0];");	
		sbCmd.append("[v0] pad=" + mTranscodeParams.totalWidth + ":" + mTranscodeParams.totalHeight + ":" + mTranscodeParams.targetX 
				+ ":" + mTranscodeParams.targetY +  ":" + mTranscodeParams.backgroundColor + "\" ");
		sbCmd.append("-r 30 ");		
		sbCmd.append("-c:a ");
		sbCmd.append("libfdk_aac ");
		sbCmd.append("-strict ");
		sbCmd.append("-2 ");
		sbCmd.append("-pix_fmt yuv420p ");
		sbCmd.append("-vcodec ");
		sbCmd.append("libx264 ");
		sbCmd.append("-preset ");
		sbCmd.append("ultrafast ");
		sbCmd.append("-crf ");
		sbCmd.append("5 ");		
 		sbCmd.append("-g ");
		sbCmd.append("0 ");
		// -shortest ends the output when its shortest stream ends, so the added silent track
		// cannot extend it.
		sbCmd.append("-shortest -y ");
		sbCmd.append("\"" + mOutputPath + "\"");

		String cmd = sbCmd.toString();
		SVLog.i(TAG, "cmd: " + cmd);
		
		boolean ret = FFmpegCmd.executeFfmpegCmd(cmd, mFfmpegCallback);
		if (ret && mProcessCallback != null) {
			SVLog.i(TAG, "VideoTranscode isSuccessed:" + ret);
			mProcessCallback.onSuccess();
		} else if(mProcessCallback != null) {
			SVLog.i(TAG, "VideoTranscode isFailed:" + ret);
			mProcessCallback.onFail();
		}
		return ret;
	}
}
