/*
 * Joins the video streams of several files into one silent, re-encoded temp video, then replaces
 * its sound with an accompany audio track trimmed to a start and end. It builds ffmpeg command
 * strings for each step and runs them with FFmpegCmd. execute calls videoConcatInternal and then
 * audioReplaceInternal, which probes the temp video's length, cuts the audio with
 * audioCutInternal, loops it with audioConcatInternal when it is too short, and muxes the result
 * into the output path. The steps pass state through fields: mVideo_durationS,
 * mFinalAudio_durationS and mIsAudioConcat are written by one step and read by the next. Each
 * failing step calls onFail itself, onSuccess comes only after the final mux, and the temp files
 * are then deleted.
 */
package com.zaltatro.shortvideo.media.base.ffmpeg.process;

import android.os.Bundle;

import com.zaltatro.shortvideo.media.base.ffmpeg.FFmpegCmd;
import com.zaltatro.shortvideo.media.base.ffmpeg.IFfmpegCallback;
import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;
import com.zaltatro.shortvideo.media.log.SVLog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

/**
 * Concats the imported videos and replaces their audio with the accompany audio.
 */
public class VideoImportToConcat {
    public static final String TAG = VideoImportToConcat.class.getSimpleName();

    /**
     * Inputs in concat order; each mVideoPath becomes an ffmpeg input and each mDurationMS is
     * added to the progress total.
     */
    private List<VideoConcatInfo> mVideoConcatInfoList = null;
    private String mAccompanyPath = null;
    private String mOutputVideoPath = null;
    private String mTempVideoConcatPath = null;
    /**
     * A value of 0 or less means no cut, so the audio plays from its beginning.
     */
    private int mAudioStartMs = -1;
    /**
     * A value of 0 or less means the audio runs to its end; a positive value must not be before
     * the start or past the audio's length.
     */
    private int mAudioEndMs = -1;
    IProcessCallback mProcessCallback = null;

    //durations are in seconds
    double mAudio_durationS = -1;
    /**
     * Set by audioReplaceInternal from the probed temp video and read by audioConcatInternal to
     * decide how many repeats are needed.
     */
    double mVideo_durationS = -1;
    /**
     * Length of the audio that will be muxed: the full file, then the cut length, then the summed
     * repeats if looping happens.
     */
    double mFinalAudio_durationS = -1;
    /**
     * Set only after a successful loop step, and it makes audioReplaceInternal take the looped
     * file as its audio input.
     */
    boolean mIsAudioConcat = false;


    /**
     * The temp paths stay null when the output path has no usable directory part, and then nothing
     * is run or deleted.
     */
    private String mTempCutAudioPath = null;
    private String mTempAudioConcatPath = null;
    private String mTempAudioFileListPath = null;

    IFfmpegCallback mFfmpegCallback = null;
    /**
     * Counts callbacks with a progress value in range; only every tenth one is forwarded, to limit
     * how often onProgress is called.
     */
    private int mCount = 0;
    /**
     * Highest percentage seen so far, so the reported progress never goes backwards even if frame
     * times arrive out of order.
     */
    private int mProcessCount = 0;
    /**
     * Zero until videoConcatInternal sums the input durations, and the callback ignores frames
     * while it is zero.
     */
    float mTotalTimeS = 0.0f;

    public static class VideoConcatInfo {
        public String mVideoPath;
        public int mDurationMS;
        public int mWidth;
        public int mHeight;
        public int targetPicWidth;
        public int targetPicHeight;
    }

    /**
     * Constructor with five parameters
     * @param list the input video concat list
     * @param accompanyPath
     * @param audioStartMs
     * @param audioEndMs
     * @param outputVideoPath output video path
     */
    public VideoImportToConcat(List<VideoConcatInfo> list, String accompanyPath,
                               int audioStartMs,
                               int audioEndMs,
                               String outputVideoPath) {
        mVideoConcatInfoList = list;
        mAccompanyPath = accompanyPath;
        mOutputVideoPath = outputVideoPath;
        mAudioStartMs = audioStartMs;
        mAudioEndMs = audioEndMs;
        //create the file paths of the temp files next to the output video.
        int lastIndex = mOutputVideoPath.lastIndexOf(File.separator);
        // lastIndex > 0 rejects a path with no separator and one whose only separator is the
        // leading one, such as "/out.mp4"; for "/sdcard/a/out.mp4" the temp video becomes
        // "/sdcard/a/imtempvideo_an.mp4".
        if (lastIndex > 0 && lastIndex < mOutputVideoPath.length()) {
            mTempVideoConcatPath =
                    mOutputVideoPath.substring(0, lastIndex) + File.separator + "imtempvideo_an.mp4";
            mTempCutAudioPath =
                    mOutputVideoPath.substring(0, lastIndex) + File.separator + "tempcutAudio.m4a";
            mTempAudioConcatPath =
                    mOutputVideoPath.substring(0, lastIndex) + File.separator + "tempconcatAudio.m4a";
            mTempAudioFileListPath =
                    mOutputVideoPath.substring(0, lastIndex) + File.separator + "audiofilelist.txt";
        }

        //the ffmpeg callback to process the state of processing.
        mFfmpegCallback = new IFfmpegCallback() {

            @Override
            public void onCallback(Bundle bundle) {
                if (bundle != null) {
                    if (mTotalTimeS <= 0) {
                        return;
                    }

                    // frame_pts is compared with the total in seconds, so 3.0 s into a 12.0 s
                    // total gives 25 percent.
                    double framePts = bundle.getDouble("frame_pts");
                    int pro = (int) ((framePts / mTotalTimeS) * 100);

                    if (mProcessCallback != null) {
                        // Only 0 to 99 is forwarded; completion is reported through onSuccess, not
                        // as 100.
                        if (pro >= 0 && pro < 100) {
                            mCount++;
                            if (pro > mProcessCount) {
                                mProcessCount = pro;
                            }
                            if (mCount % 10 == 0) {
                                mProcessCallback.onProgress(mProcessCount);
                            }
                        }
                    }
                }
            }
        };

    }

    /**
     * set the process callback
     * @param callBack
     */
    public void setCallBack(IProcessCallback callBack) {
        mProcessCallback = callBack;
    }

    /**
     * concat the input videos into the temp video without audio.
     * @return true is process successfully; else return false
     */
    private boolean videoConcatInternal () {
        //the param is invalid.
        boolean isSuccessed = false;
        // The accompany path is checked here as well, so a missing audio fails before any encoding
        // is done.
        if (mVideoConcatInfoList == null || mAccompanyPath == null || mOutputVideoPath == null|| mTempVideoConcatPath == null) {
            if (mProcessCallback != null) {
                mProcessCallback.onFail();
            }
            return isSuccessed;
        }

        StringBuilder cmdInput = new StringBuilder();
        StringBuilder cmdFilterComplex = new StringBuilder();
        StringBuilder cmdParam = new StringBuilder();

        cmdInput.append("ffmpeg");
        cmdFilterComplex.append(" -filter_complex \"");


        int i;
        // With an empty list no inputs are added, the filter reads concat=n=0, and the total stays
        // 0, so no progress is reported.
        int videoListSize = mVideoConcatInfoList.size();
        int totalTimeMS = 0;

        for (i = 0; i<videoListSize; i++) {
            VideoConcatInfo videoConcatInfo = mVideoConcatInfoList.get(i);
            cmdInput.append(" -i \"" + videoConcatInfo.mVideoPath +"\"");
            // For two inputs the filter becomes "[0:v]setsar=1/1 [v0],[1:v]setsar=1/1
            // [v1],[v0][v1]concat=n=2:v=1 [ov]", which gives every input a 1:1 sample aspect ratio
            // before joining.
            cmdFilterComplex.append("["+ i +":v]setsar=1/1 [v" + i + "],");
            totalTimeMS += videoConcatInfo.mDurationMS;
        }

        // For example, inputs of 4000 ms and 6500 ms give a 10.5 s total for the progress
        // percentage.
        mTotalTimeS = ((float)totalTimeMS) / 1000.0f;
        for (i = 0; i < videoListSize; i++) {
            cmdFilterComplex.append("[v"+i + "]");
        }

        // With v=1 and no a= count, concat outputs only video, so the inputs' own audio is
        // dropped.
        cmdFilterComplex.append("concat=n="+ videoListSize +":v=1 [ov]\"");
        // Only the [ov] stream is mapped, so the temp file has no audio; it is re-encoded at a
        // fixed 25 fps, and -y overwrites a temp file left by an earlier run.
        cmdParam.append(" -r 25 -c:v libx264 -preset ultrafast -crf 5 -g 0 -map \"[ov]\" -y " + mTempVideoConcatPath);

        String cmd = cmdInput.toString() + cmdFilterComplex.toString() + cmdParam.toString();

        SVLog.i(TAG, "cmd: " + cmd);
        //execute ffmpeg cmd.
        isSuccessed = FFmpegCmd.executeFfmpegCmd(cmd, mFfmpegCallback);

        if (isSuccessed) {
            SVLog.i(TAG, "videoConcatInternal isSuccessed:" + isSuccessed);
        } else {
            SVLog.i(TAG, "videoConcatInternal isFailed:" + isSuccessed);
        }

        //callback the result of processing to the listener.
        if (!isSuccessed && mProcessCallback != null) {
            mProcessCallback.onFail();
        }

        return isSuccessed;
    }

    /**
     * cut audio by audioStartMs, audioEndMs
     * @return true is process successfully; else return false
     */
    private boolean audioCutInternal() {
        SVLog.i(TAG, "audioCutInternal start");

        // The probed duration is in seconds and is checked against the requested end time below.
        MediaInfo audiomediaInfo = Ffprobe.getMediaInfo(mAccompanyPath);

        if (audiomediaInfo == null) {

            if (mProcessCallback != null) {
                mProcessCallback.onFail();
            }
            SVLog.e(TAG, "audioCutInternal get audio mediainfo: onFail");
            return false;
        }

        String audio_codec_name = audiomediaInfo.audio_codec_name;
        //the unit of duration is second.
        mAudio_durationS = audiomediaInfo.audio_duration;
        SVLog.i(TAG, "mAudio_durationS: " + mAudio_durationS);
        SVLog.i(TAG, "audio_codec_name: " + audio_codec_name);

        //the audio must have a codec.
        if (audio_codec_name == null) {
            if (mProcessCallback != null) {
                mProcessCallback.onFail();
            }
            SVLog.e(TAG, "audioCutInternal audio audio_codec_name: onFail");
            return false;
        }

        //determine the start and end time of the audio.
        if ((mAudioEndMs > 0 && (mAudioEndMs < mAudioStartMs))
                || ((mAudioEndMs/1000.0) > mAudio_durationS)) {

            if (mProcessCallback != null) {
                mProcessCallback.onFail();
            }
            SVLog.e(TAG, "audioCutInternal audio end pts is error");
            return false;
        }

        // With no cut, the whole track is the audio used.
        mFinalAudio_durationS = mAudio_durationS;

        SVLog.i(TAG, "audioCutInternal mAudioStartMs: " + mAudioStartMs + " mAudioEndMs: "+ mAudioEndMs);

        boolean isSuccessed = false;
        // Only a positive start triggers a cut; with a start of 0 the end value is not applied at
        // all and the whole file is used.
        if (mAudioStartMs > 0) {
            //format the start offset as a time of day in UTC, so it reads as an elapsed duration.
            int audiostart = mAudioStartMs;
            SimpleDateFormat formatter = new SimpleDateFormat ("HH:mm:ss.SSS");
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            // The offset is formatted as a UTC time of day, so 83500 ms reads as "00:01:23.500".
            String hms = formatter.format(audiostart);

            SVLog.i(TAG, "audiostart: "+ audiostart);
            SVLog.i(TAG, "hms is " + hms);

            // A 60 s track with a 10000 ms start leaves 50.0 s; a 25000 ms end then narrows it to
            // 15.0 s.
            mFinalAudio_durationS = mAudio_durationS - (((double)mAudioStartMs)/1000.0);

            if (mAudioEndMs > 0) {
                mFinalAudio_durationS = (double)(mAudioEndMs - mAudioStartMs)/1000.0;
            }

            String inputParam = " -i \"" + mAccompanyPath + "\" ";
            String cutTimeParam = "\"" + hms + "\" ";
            String durationParam= mFinalAudio_durationS + " -c copy -y ";
            String outputParam = "\"" + mTempCutAudioPath + "\"";
            // Gives a command like: ffmpeg -i "a.m4a" -ss "00:00:10.000" -t 15.0 -c copy -y
            // "dir/tempcutAudio.m4a"; the stream is copied, not re-encoded.
            String cmd =  "ffmpeg " + inputParam + "-ss " + cutTimeParam + "-t " + durationParam  + outputParam;

            SVLog.i(TAG, "cmd: " + cmd);

            isSuccessed = FFmpegCmd.executeFfmpegCmd(cmd, null);

            if (isSuccessed) {
                SVLog.i(TAG, "audioCutInternal isSuccessed:" + isSuccessed);
            } else {
                SVLog.i(TAG, "audioCutInternal isFailed:" + isSuccessed);
            }

            if (!isSuccessed) {
                if (mProcessCallback != null) {
                    mProcessCallback.onFail();
                }
                return false;
            }
        }

        SVLog.i(TAG, "audioCutInternal end mFinalAudio_durationS is " + mFinalAudio_durationS);

        return true;
    }

    /**
     * concat two or more same audio.
     * @return true is process successfully; else return false.
     */
    private boolean audioConcatInternal() {

        SVLog.i(TAG, "audioConcatInternal start");
        boolean isSuccessed = false;

        String subContent = null;


        // Uses the same source that audioReplaceInternal would choose without looping: the cut
        // file when a start was given, otherwise the original.
        if (mAudioStartMs > 0) {
            subContent = "file " + "'" + mTempCutAudioPath + "'" + "\r\n";
        } else {
            subContent = "file " + "'" + mAccompanyPath + "'" + "\r\n";
        }

        //repeat the audio until it covers the whole video.
        double totalDuration = 0;
        int filecount = 0;

        SVLog.i(TAG, "audioConcatInternal mFinalAudio_durationS: " + mFinalAudio_durationS + " mVideo_durationS: " + mVideo_durationS);

        // Counts the repeats needed to cover the video: 23 s of video and 10 s of audio give 3
        // repeats and a 30 s total. The loop ends only if mFinalAudio_durationS is positive.
        while (totalDuration < mVideo_durationS) {
            totalDuration += mFinalAudio_durationS;
            filecount++;
        }

        // The looped length replaces the single-piece length for the remaining steps.
        mFinalAudio_durationS = totalDuration;

        SVLog.i(TAG, "audioConcatInternal mFinalAudio_durationS: " + mFinalAudio_durationS + " filecount: " + filecount);

        File fileList = new File(mTempAudioFileListPath);

        if (fileList == null) {
            if (mProcessCallback != null) {
                mProcessCallback.onFail();
            }
            isSuccessed = false;
        } else {
            try {
                // Any list left by an earlier run is replaced, so it holds only this run's
                // entries.
                if (fileList.exists()) {
                    fileList.delete();
                }
                fileList.createNewFile();

                BufferedWriter out = new BufferedWriter(new FileWriter(fileList));
                for (int i = 0; i < filecount; i++) {
                    // Each line has the form file '<path>' followed by CRLF, the entry format read
                    // by ffmpeg's concat demuxer.
                    out.write(subContent);
                }

                out.flush();
                out.close();

            } catch (IOException e) {
                e.printStackTrace();
                if (mProcessCallback != null) {
                    mProcessCallback.onFail();
                }
                return false;
            }

            String inputParam = "-i \"" + mTempAudioFileListPath + "\" ";
            String outParam = "\"" + mTempAudioConcatPath + "\"";
            // -safe 0 lets the concat demuxer accept the absolute paths in the list, and -c copy
            // joins the pieces without re-encoding.
            String cmd = "ffmpeg -f concat -safe 0 " + inputParam +"-c copy -y " + outParam;

            SVLog.i(TAG, "cmd: " + cmd);
            isSuccessed = FFmpegCmd.executeFfmpegCmd(cmd, null);

            if (isSuccessed) {
                SVLog.i(TAG, "audioConcatInternal isSuccessed:" + isSuccessed);
            } else {
                SVLog.i(TAG, "audioConcatInternal isFailed:" + isSuccessed);
            }

            if (!isSuccessed) {
                if (mProcessCallback != null) {
                    mProcessCallback.onFail();
                }
                isSuccessed = false;
            } else {
                // Set only on success, so a failed loop never makes the mux read a missing file.
                mIsAudioConcat = true;
                SVLog.i(TAG, "audioConcatInternal end");
                isSuccessed = true;
            }
        }



        return isSuccessed;
    }

    /**
     * replace the origin audio of the video with one new audio.
     * @return true is process successfully; else return false.
     */
    private boolean audioReplaceInternal() {

        SVLog.i(TAG, "audioReplaceInternal start");
        boolean isSuccessed = false;

        // The audio is matched to the probed length of the encoded temp video, not to the summed
        // input durations.
        MediaInfo videomediaInfo = Ffprobe.getMediaInfo(mTempVideoConcatPath);

        if (videomediaInfo == null) {

            if (mProcessCallback != null) {
                mProcessCallback.onFail();
            }
            SVLog.e(TAG, "get temp video info: onFail");

            return isSuccessed;
        }

        String v_codec_name = videomediaInfo.v_codec_name;
        //the unit of duration is second.
        mVideo_durationS = videomediaInfo.video_duration;


        SVLog.i(TAG, "temp video video_duration: " + mVideo_durationS);
        SVLog.i(TAG, "temp video v_codec_name: " + v_codec_name);

        //the video must have a codec.
        if (v_codec_name == null) {
            if (mProcessCallback != null) {
                mProcessCallback.onFail();
            }
            SVLog.e(TAG, "temp video v_codec_name: onFail");

            return isSuccessed;
        }

        //cut audio
        if (!audioCutInternal()) {
            return isSuccessed;
        }

        // Looping is needed only when the video is longer; an audio track of equal or greater
        // length is cut to the video's length during the mux.
        if (mVideo_durationS > mFinalAudio_durationS) {
            if (!audioConcatInternal()) {
                return isSuccessed;
            }
        }

        double duration = mVideo_durationS;

        StringBuilder sbCmd = new StringBuilder();

        sbCmd.append("ffmpeg ");

        String inputVideoPath = " -i \"" + mTempVideoConcatPath + "\" ";
        sbCmd.append(inputVideoPath);

        // The -ss placed before the second -i applies to the audio input and starts it at zero.
        sbCmd.append("-ss ");
        sbCmd.append("\"00:00:00\" ");

        String inputAudioPath = "";

        // The looped file comes first, then the cut file, then the original accompany file.
        if (mIsAudioConcat) {
            inputAudioPath = mTempAudioConcatPath;
        } else {
            if (mAudioStartMs > 0) {
                inputAudioPath = mTempCutAudioPath;
            } else {
                inputAudioPath = mAccompanyPath;
            }
        }

        inputAudioPath = " -i \"" + inputAudioPath + "\" ";
        sbCmd.append(inputAudioPath);
        sbCmd.append("-t ");
        // The -t after both inputs limits the output to the temp video's length, for example 23.0
        // s against 30 s of looped audio.
        sbCmd.append(duration + " ");

        // Takes the picture from the temp video and the sound from the chosen audio, copies both
        // without re-encoding, and stops at the shorter stream.
        sbCmd.append("-map 0:v -map 1:a -c copy -shortest -y ");

        String outputPath = "\"" + mOutputVideoPath + "\"";
        sbCmd.append(outputPath);

        String cmd = sbCmd.toString();

        SVLog.i(TAG, "cmd: " + cmd);

        isSuccessed = FFmpegCmd.executeFfmpegCmd(cmd, null);

        if (isSuccessed) {
            SVLog.i(TAG, "audioReplaceInternal isSuccessed:" + isSuccessed);
        } else {
            SVLog.i(TAG, "audioReplaceInternal isFailed:" + isSuccessed);
        }

        // This is the only place onSuccess is called, so a listener sees success only after the
        // full chain has completed.
        if (isSuccessed && mProcessCallback != null) {
            mProcessCallback.onSuccess();
        } else if (mProcessCallback != null){
            mProcessCallback.onFail();
        }

        return isSuccessed;
    }

    /**
     * execute the process of the concating video
     */
    public void execute() {
        // Audio replacement needs the silent temp video, so it runs only after the concat
        // succeeds; the cleanup below runs either way when the temp paths exist.
        boolean videoRet = videoConcatInternal();
        // The class starts no thread of its own, so execute returns only after every ffmpeg step
        // has been run in turn.
        if (videoRet) {
            audioReplaceInternal();
        }
        // All temp paths are set together in the constructor, so one null check covers all four;
        // when they are null nothing was written.
        if (mTempVideoConcatPath == null) {
            return;
        }
        //remove the middle working path.
        File fileList = new File(mTempAudioFileListPath);
        // Each temp file is deleted only if it exists, since the cut and loop files are created
        // only when those steps run.
        if (fileList.exists()) {
            fileList.delete();
        }

        File fileTempCutAudioName = new File(mTempCutAudioPath);
        if (fileTempCutAudioName.exists()) {
            fileTempCutAudioName.delete();
        }

        File fileTempMergeAudioName = new File(mTempAudioConcatPath);
        if (fileTempMergeAudioName.exists()) {
            fileTempMergeAudioName.delete();
        }

        File fileTempVideoName = new File(mTempVideoConcatPath);
        if (fileTempVideoName.exists()) {
            fileTempVideoName.delete();
        }
    }
}
