/*
 * Wraps a native media engine behind Java methods for playback, recording, conversion, merging,
 * transforms and costar output, and keeps only a little logic on the Java side. Events and text
 * posted to the static postEventFromNative and postDataFromNative methods are queued on an
 * EventHandler. That handler runs on the constructing thread's looper, or else the main looper,
 * and passes each event to its listener, falling back to default actions such as starting or
 * stopping playback when none is set. Optional hardware encoding goes through mHardEncoder under
 * mHardEncoderLock: startRecordVideo2 creates it, the KPLAYER_STARTRECORD event starts it,
 * disponseCameraData binds it to the current EGL context and then feeds it textures, and
 * stopRecord stops and clears it before the native recorder stops. Encoded frames return to native
 * code through writeEncodeVideoData, thinned out by the drop rate that setPlaySpeed sets. TextWM
 * carries text watermark settings as a Parcelable for the watermark natives.
 */
package com.zaltatro.common.player.liveplayer.mvplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioRecord;
import android.opengl.EGL14;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.zaltatro.collegeshortvideo.module.videotext.widget.TuningFrame;
import com.zaltatro.common.player.liveplayer.VideoRecordParam;
import com.zaltatro.common.player.liveplayer.hardware.UseSense;
import com.zaltatro.common.player.liveplayer.hardware.VideoEncoder;
import com.zaltatro.common.player.liveplayer.hardware.VideoEncoderCore;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioDJEntity;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class MVController {
    private static final String TAG = MVController.class.getSimpleName();
    /**
     * Created lazily by getLyricPng on first use and then shared by every controller in the
     * process, since the field is static.
     */
    private static MVLyricPng mLyricTool = null;
    public static final int FilterType_ZiRan = 0;
    public static final int FilterType_BaiXi = 1;
    public static final int FilterType_NiuNaiBai = 2;
    public static final int FilterType_FenNen = 3;
    public static final int FilterType_KeRen = 4;
    public static final int FilterType_TianMei = 5;
    public static final int FilterType_WenNuan = 6;
    public static final int FilterType_CanLan = 7;
    public static final int FilterType_HuaiJiu = 8;
    public static final int FilterType_LiBai = 9;
    public static final int FilterType_WeiMei = 10;
    public static final int FilterType_QingLiang = 11;
    public static final int FilterType_QingXin = 12;
    /**
     * setPlaySpeed tests these values as bare literals, so SPEED_FOUR_TIMES must stay 1 and
     * SPEED_DOUBLE must stay 2 or the Java-side frame dropping will no longer match the constant
     * names.
     */
    public static final int SPEED_FOUR_TIMES = 1;
    public static final int SPEED_DOUBLE = 2;
    public static final int SPEED_NORMAL = 0;
    public static final int SPEED_HALF = 3;
    public static final int SPEED_QUARTER = 4;
    public static final int KPLAYER_VIDEO_UNKNOWN = 0;
    public static final int KPLAYER_VIDEO_AVC = 1;
    public static final int KPLAYER_VIDEO_MPEG = 2;
    public static final int KPLAYER_CMD_RECEIVE_AUDIO_ONLY = 0;
    public static final int KPLAYER_CMD_RECEIVE_AUDIO_VIDEO = 1;
    public static final int KPLAYER_CMD_PLAY_MUTE = 2;
    public static final int KPLAYER_CMD_PLAY_UNMUTE = 3;
    public static final int KPLAYER_FORMAT_AUTO = 0;
    public static final int KPLAYER_FORMAT_M4A = 1;
    public static final int KPLAYER_FORMAT_FLV = 2;
    public static final int KPLAYER_FORMAT_WAV = 3;
    public static final int KPLAYER_FORMAT_MP4 = 4;
    public static final int KPLAYER_STATUS_IDLE = 0;
    public static final int KPLAYER_STATUS_PREPARING = 1;
    public static final int KPLAYER_STATUS_PREPARED = 2;
    public static final int KPLAYER_STATUS_PLAYING = 3;
    public static final int KPLAYER_STATUS_PAUSE = 4;
    public static final int KPLAYER_STATUS_ERROR = 5;
    public static final int KPLAYER_STATUS_STOP = 6;
    public static final int KPLAYER_INFO_AUDIO_BUFFERING_START = 0;
    public static final int KPLAYER_INFO_AUDIO_BUFFERING_END = 1;
    public static final int KPLAYER_INFO_VIDEO_BUFFERING_START = 2;
    public static final int KPLAYER_INFO_VIDEO_BUFFERING_END = 3;
    public static final int KPLAYER_INFO_VIDEO_STUCK_DATA = 4;
    public static final int KPLAYER_INFO_VIDEO_STUCK_DURATION = 5;
    public static final int KPLAYER_INFO_AUDIO_STUCK_TIME = 6;
    public static final int KPLAYER_INFO_VIDEO_STUCK_TIME = 7;
    public static final int KPLAYER_INFO_GENERAL_MESSAGE = 8;
    public static final int KPLAYER_INFO_LYRIC_MESSAGE = 9;
    public static final int KPLAYER_INFO_SCREEN_SHOT_DATA = 10;
    public static final int KPLAYER_INFO_MERGER_PROGRESS = 11;
    public static final int KPLAYER_INFO_CONVERT_PROGRESS = 12;
    public static final int KPLAYER_INFO_TRANSFORM_PROGRESS = 13;
    public static final int KPLAYER_ERROR_NONE = 0;
    public static final int KPLAYER_ERROR_NO_SUCH_FILE = 1;
    public static final int KPLAYER_ERROR_BROKEN_FILE = 2;
    public static final int KPLAYER_ERROR_CONNECT_FAILED = 3;
    public static final int KPLAYER_ERROR_NOSTREAM = 4;
    public static final int KPLAYER_ERROR_WRITEFRAME_FAILED = 6;
    public static final int KPLAYER_GETAUDIO_ERROR = 7;
    public static final int KPLAYER_ERROR_CREATEPLAYER_FAILED = 8;
    public static final int KPLAYER_ERROR_CREATERECORDER_FAILED = 9;
    public static final int KPLAYER_ERROR_READ_FRAME_ERROR = 10;
    public static final int KPLAYER_ERROR_STREAMINFO_ERROR = 11;
    public static final int KPLAYER_ERROR_MERGER_ERROR = 12;
    public static final int KPLAYER_ERROR_VIDEO_BUFFERQUEUE_FULL = 13;
    public static final int KPLAYER_ERROR_AUDIO_BUFFERQUEUE_FULL = 14;
    public static final int KPLAYER_ERROR_WRITE_TRAILER_ERROR = 15;
    public static final int KPLAYER_ERROR_WRITE_HEAD_ERROR = 16;
    public static final int KPLAYER_ERROR_CHANGE_VOIP_ERROR = 17;
    public static final int KPLAYER_ERROR_TRANSFORM_FORMAT_ERROR = 18;
    public static final int KPLAYER_ERROR_GETVIDEO_FAILED = 19;
    public static final int KPLAYER_ERROR_CREATE_HARDWARE_DECODE_ERROR = 20;
    public static final int KPLAYER_ERROR_HARDWARE_DECODE_EXCEPTION = 21;
    /**
     * KPLAYER_ERROR_UNKNOWN is 5, which fills the gap between KPLAYER_ERROR_NOSTREAM (4) and
     * KPLAYER_ERROR_WRITEFRAME_FAILED (6) in this sequence.
     */
    public static final int KPLAYER_ERROR_UNKNOWN = 5;
    public static final int KPLAYER_R_STATUS_IDLE = 0;
    public static final int KPLAYER_R_STATUS_PREPARING = 1;
    public static final int KPLAYER_R_STATUS_RECORDING = 2;
    public static final int KPLAYER_R_STATUS_PAUSE = 3;
    public static final int KPLAYER_R_STATUS_STOP = 4;
    public static final int VideoeffectType_NoEffect = -1;
    public static final int VideoeffectType_HeiBai = 0;
    public static final int VideoeffectType_JingXiang = 1;
    public static final int VideoeffectType_LingHunChuQiao = 2;
    public static final int VideoeffectType_DouDong = 3;
    public static final int VideoeffectType_HuanJue = 4;
    public static final int VideoeffectType_70S = 5;
    /**
     * Event codes posted from native code. handleMessage switches on these, so values
     * must stay in step with the native side. Codes 13 to 16 are not handled and would be
     * logged as unknown.
     */
    private static final int KPLAYER_NOP = 0;
    private static final int KPLAYER_PREPARED = 1;
    private static final int KPLAYER_STARTRECORD = 2;
    private static final int KPLAYER_PLAYBACK_COMPLETE = 3;
    private static final int KPLAYER_SEEKCOMPLETION = 4;
    private static final int KPLAYER_ERROR = 5;
    private static final int KPLAYER_INFO = 6;
    private static final int KPLAYER_STARTCONVERT = 7;
    private static final int KPLAYER_CONVERT_COMPLETE = 8;
    private static final int KPLAYER_MERGE_COMPLETE = 9;
    private static final int KPLAYER_RENDER_FIRST_FRAME = 10;
    private static final int KPLAYER_PUSH_SUCCESS = 11;
    private static final int KPLAYER_CHANGE_VOIP_COMPLETE = 12;
    private static final int KPLAYER_START_TRANSFORM = 17;
    private static final int KPLAYER_TRANSFORM_COMPLETE = 18;
    private static final int KPLAYER_STARTCOSTAR = 19;
    private static final int KPLAYER_COSTAR_COMPLETE = 20;
    /**
     * Stays null only when neither the constructing thread nor the main looper yields a Looper;
     * both post methods check for null and then drop the event.
     */
    private MVController.EventHandler mEventHandler;
    /**
     * Play duration in whole seconds, cached when KPLAYER_PREPARED arrives and reset to 0 by
     * stopPlay; while it is 0, getPlayPosition does not clamp.
     */
    private int mDuration;
    /**
     * handleMessage drops every queued event with a warning while this value is 0, so events can
     * only reach listeners while it is nonzero.
     */
    private long mNativeContext;
    private MVCameraView mCameraView;
    private MVCameraLoader mCameraLoader;
    private MVController.OnPreparedListener mOnPreparedListener;
    private MVController.OnFirstFrameRenderListener mOnFirstFrameRenderListener;
    private MVController.OnPushFrameSuccessListener mOnPushFrameSuccessListener;
    private MVController.OnStartRecordListener mOnStartRecordListener;
    private MVController.OnCompletionListener mOnCompletionListener;
    private MVController.OnTransCompletionListener mOnTransCompletionListener;
    private MVController.OnSeekCompletionListener mSeekCompletionListener;
    private MVController.OnErrorListener mOnErrorListener;
    private MVController.OnInfoListener mOnInfoListener;
    private MVController.OnChangeVoipCompleteListener mChangeVoipCompleteListener;
    private MVController.OnStartConvertListener mOnStartConvertListener;
    private MVController.OnConvertCompletionListener mOnConvertCompletionListener;
    private OnCostarConvertCompletionListener mOnCostarConvertCompletionListener;
    private MVController.OnMergeCompletionListener mOnMergeCompletionListener;
    private MVController.OnSurfaceChangedListener mSurfaceChangedListener;
    /**
     * Guards every creation, start, stop, bind and encode call on mHardEncoder, so a GL thread in
     * disponseCameraData and a thread calling stopRecord never touch the encoder at the same time.
     */
    private Object mHardEncoderLock = new Object();
    /**
     * Volatile as well as lock-guarded so getHardwareFormatInfo can read it without taking
     * mHardEncoderLock.
     */
    private volatile VideoEncoder mHardEncoder = null;
    /**
     * Receives each encoded frame from the hardware encoder, logs its size and key-frame flag, and
     * hands the bytes to the native writeEncodeVideoData; the int that call returns is ignored
     * here.
     */
    private VideoEncoderCore.onEncoderDataCallback mEncoderCallback = new VideoEncoderCore.onEncoderDataCallback() {
        public void encoderDataCallback(byte[] data, int size, int width, int height, boolean isKeyFrame, long timestamp) {
            Log.i(MVController.TAG, "writeEncodeVideoData size:" + size + ",width:" + width + ",height:" + height + ",isKeyFrame:" + isKeyFrame + ",timestamp:" + timestamp);
            MVController.this.writeEncodeVideoData(data, size, width, height, isKeyFrame, timestamp);
        }
    };
    /**
     * Number of camera frames to skip between encoded frames, written by setPlaySpeed and read by
     * disponseCameraData on the GL thread, hence volatile.
     */
    private volatile int mLostFrame = 0;
    /**
     * Counts frames skipped since the last encoded frame; disponseCameraData resets it to 0 after
     * each encode.
     */
    private volatile int mCurrentLost = 0;

    /**
     * Receives this controller and the bit mask of unsupported recording configurations that the
     * constructor builds.
     */
    private native void native_setup(Object controller, int unsupportedSampleRates);

    public native void setDisplay(Object gl, boolean isConvert);

    public native void setDisplayCostar(Object gl, boolean isConvert);

    public native void setDisplayTransform(Object gl, boolean isTransform);

    public native void startPlay();

    public native void pausePlay();

    public native void stopConvert();

    public native void _startRecord(String accompanyPath, long accompanyStartMs, long accompanyEndMs, String path, int format);

    public native void startCostar(String destPath, ArrayList<FileSegment> segments, ArrayList<EffectParam> effects, int format);

    public native void stopCostar();

    public native void startConvert(String sourcePath, String destPath, ArrayList<EffectParam> effects, int format);

    public native void _stopRecord(boolean sync);

    private native void _pauseRecord();

    private native void _resumeRecord(boolean option);

    public native void _setPlaySpeed(int speed);

    private native void _setRecordVolume(int volume);

    public native void release();

    public native int getPlayStatus();

    public native long getPlayPositionMs();

    public native long getPlayDurationMs();

    public native float getPlayVolumeRate();

    public native long getRecordPositionMs();

    public native int getRecordStatus();

    public native int getRecordPitch();

    public native void setClearColor(int red, int green, int blue, int alpha);

    public native void setEffectFilePath(String path);

    public native void setEffectType(int type);

    public native void setFilterType(int type);

    public native void setBeautyLevel(int level);

    public native void setVoiceMoveStep(int step);

    public native void isAccompanyRecMode(boolean accompanyMode);

    public native void adjustBright(int bright);

    public native void setPlayVolume(int volume);

    public native void setRecordVolumeRate(float voiceRate, float accompanyRate);

    public native float getRecordVolumeRate();

    public native void setComment(String comment);

    public native void seekTo(int position);

    private static final native void native_init();

    public native void enableExtendAudioTrack(boolean enable);

    public native boolean isExtendAudioTrackEnabled();

    public native int getAudioTrackCount();

    public native void setRecodeDisplayArea(int x, int y, int width, int height);

    public native void switchStyle(int fromStyle, int toStyle, float progress);

    public native void setVideoBackground(Bitmap background);

    public native void setArea(int x, int y, int width, int height);

    public native void setAreaWithCut(int x, int y, int width, int height, int cutMode, boolean cut);

    public native void setDisplayRecordVideo(boolean display);

    /**
     * The Context argument is not used; this behaves exactly like the no-argument constructor.
     */
    public MVController(Context context) {
        this();
    }

    public MVController() {
        this.mEventHandler = null;
        this.mDuration = 0;
        this.mCameraView = null;
        this.mCameraLoader = null;
        FxLogger.debug(TAG, "MVController");
        // Prefers the calling thread's looper so that listener callbacks come back on the thread
        // that built the controller; a thread without a looper falls back to the main looper.
        Looper looper = Looper.myLooper();
        if (looper != null) {
            this.mEventHandler = new MVController.EventHandler(this, looper);
        } else {
            looper = Looper.getMainLooper();
            if (looper != null) {
                this.mEventHandler = new MVController.EventHandler(this, looper);
            } else {
                this.mEventHandler = null;
            }
        }

        // Bit mask of sample rate / channel combinations the device cannot record
        int checkResult = 0;
        // A negative result from getMinBufferSize is an error, and each failing probe sets one
        // bit: 1 and 2 for 44100 Hz, 4 and 8 for 22050 Hz, 16 and 32 for 16000 Hz, with the lower
        // bit of each pair for channel configuration 12 and the higher one for 16. For example, if
        // both 44100 Hz probes fail and the rest succeed, checkResult is 1 | 2 = 3.
        if (AudioRecord.getMinBufferSize(44100, 12, 2) < 0) {
            checkResult |= 1;
        }

        if (AudioRecord.getMinBufferSize(44100, 16, 2) < 0) {
            checkResult |= 2;
        }

        if (AudioRecord.getMinBufferSize(22050, 12, 2) < 0) {
            checkResult |= 4;
        }

        if (AudioRecord.getMinBufferSize(22050, 16, 2) < 0) {
            checkResult |= 8;
        }

        if (AudioRecord.getMinBufferSize(16000, 12, 2) < 0) {
            checkResult |= 16;
        }

        if (AudioRecord.getMinBufferSize(16000, 16, 2) < 0) {
            checkResult |= 32;
        }

        FxLogger.debug(TAG, "MVController 4");
        // Runs last, after mEventHandler is assigned; an event posted before the handler existed
        // would be dropped by the post methods' null check.
        this.native_setup(this, checkResult);
        FxLogger.debug(TAG, "MVController 5");
    }

    private native void _setPlaySource(String path, long startMs);

    /**
     * Both overloads forward to the native setter; this one starts at 0 ms.
     */
    public void setPlaySource(String path) {
        this._setPlaySource(path, 0L);
    }

    public void setPlaySource(String path, long startMsec) {
        this._setPlaySource(path, startMsec);
    }

    /**
     * Rounds milliseconds to the nearest second by adding 500 before dividing: 1499 ms gives 1 and
     * 1500 ms gives 2. When mDuration is known the result is clamped to it; for example, with a
     * 10999 ms file mDuration is 10, and a position of 10600 ms rounds to 11 and is clamped to 10.
     */
    public int getPlayPosition() {
        int position = (int)((this.getPlayPositionMs() + 500L) / 1000L);
        if (this.mDuration != 0 && position > this.mDuration) {
            position = this.mDuration;
        }

        return position;
    }

    /**
     * Truncates rather than rounds, so 10999 ms reports 10 seconds; mDuration is cached from this
     * value.
     */
    public int getPlayDuration() {
        return (int)(this.getPlayDurationMs() / 1000L);
    }

    public native int getVideoWidth();

    public native int getVideoHeight();

    public native void render();

    public native void render(byte[] data, int width, int height);

    public native void surfaceChange(int width, int height);

    public native void sendCommand(int command);

    public native int initPlayerRender();

    public native void initRecordRender();

    /**
     * initPlayerRender must run before setDisplay; its int result is ignored.
     */
    public void setNativeDisplay(GL10 gl, boolean isConvert) {
        this.initPlayerRender();
        this.setDisplay(gl, isConvert);
    }

    public native void changeVoip(String sourcePath, String voipPath, String destPath, int mode, boolean enable);

    public void setNativeDisplayTransform(GL10 gl, boolean isTransform) {
        this.setDisplayTransform(gl, isTransform);
    }

    public static native int checkFormat(String path);

    /**
     * Static, so it needs no controller instance. Both byte arrays are decoded with the platform
     * default charset, and one shared MVLyricPng is created on the first call and reused by every
     * later call.
     */
    public static void getLyricPng(int width, int height, byte[] lyricdata, byte[] filename, int type) {
        String stxt = new String(lyricdata);
        String sfilepath = new String(filename);
        if (mLyricTool == null) {
            mLyricTool = new MVLyricPng();
        }

        mLyricTool.GetLyricPng(width, height, stxt, sfilepath, type);
    }

    /**
     * Clearing mDuration first turns off the position clamp until the next KPLAYER_PREPARED caches
     * a new duration.
     */
    public void stopPlay() {
        this.mDuration = 0;
        this._stopPlay();
    }

    private native void _stopPlay();

    /**
     * The shorter overloads fill in defaults: no accompaniment path and an accompaniment range of
     * 0 to 0 ms, all forwarded to _startRecord.
     */
    public void startRecord(String path, int format) {
        this.startRecord((String)null, path, format);
    }

    public void startRecord(String accompanyPath, String path, int format) {
        this.startRecord(accompanyPath, 0L, 0L, path, format);
    }

    public void startRecord(String accompanyPath, long accompanyStartMs, long accompanyEndMs, String path, int format) {
        this._startRecord(accompanyPath, accompanyStartMs, accompanyEndMs, path, format);
    }

    private native void startRecording(boolean flag);

    /**
     * Called from handleMessage when KPLAYER_STARTRECORD arrives, and only from there in this
     * class. The native start runs before a hardware encoder prepared by startRecordVideo2 is
     * started; the encoder still only encodes once disponseCameraData has bound it to a GL
     * context.
     */
    private void startRecord() {
        this.startRecording(false);
        synchronized(this.mHardEncoderLock) {
            if (this.mHardEncoder != null) {
                this.mHardEncoder.start();
            }

        }
    }

    public void pauseRecord() {
        this._pauseRecord();
    }

    /**
     * Always passes false as the native resume option.
     */
    public void resumeRecord() {
        this._resumeRecord(false);
    }

    public void setRecordVolume(int volume) {
        this._setRecordVolume(volume);
    }

    public void stopRecord() {
        this.stopRecord(false);
    }

    /**
     * The encoder is stopped and cleared under the lock before the native recorder stops, so any
     * later disponseCameraData call sees null and returns without encoding. The next hardware
     * recording must create a new encoder through startRecordVideo2.
     */
    public void stopRecord(boolean sync) {
        synchronized(this.mHardEncoderLock) {
            if (this.mHardEncoder != null) {
                this.mHardEncoder.stop();
                this.mHardEncoder = null;
            }
        }

        this._stopRecord(sync);
    }

    /**
     * Passes no effects and format 0, the value of KPLAYER_FORMAT_AUTO.
     */
    public void startConvert(String sourcePath, String desPath) {
        this.startConvert(sourcePath, desPath, (ArrayList)null, 0);
    }

    /**
     * Runs release() when the garbage collector finalizes the controller, on the finalizer thread,
     * in addition to any explicit release() call.
     */
    protected void finalize() {
        this.release();
    }

    public native void mergeFile(String destPath, ArrayList<FileSegment> segments, int format, int mode);

    public native void setRotation(int rotation, int width, int height);

    public native void setScreenShotFlag(boolean enable);

    /**
     * Casts the Object reference back to a controller and queues what, arg1 and arg2 as a Message,
     * so listeners run on the handler's looper thread rather than the caller's. Messages queued
     * here carry no obj, so an info event sent this way gives onInfo a null message.
     */
    private static void postEventFromNative(Object mediaplayer_ref, int what, int arg1, int arg2) {
        MVController pc = (MVController)mediaplayer_ref;
        if (pc != null && pc.mEventHandler != null) {
            Message m = pc.mEventHandler.obtainMessage(what, arg1, arg2);
            pc.mEventHandler.sendMessage(m);
        }

    }

    /**
     * Same as postEventFromNative but also decodes the bytes as UTF-8 and attaches the String as
     * msg.obj, which the KPLAYER_INFO case reads as the info message.
     */
    private static void postDataFromNative(Object mediaplayer_ref, int what, int arg1, int arg2, byte[] objString) {
        String s = new String(objString, Charset.forName("UTF-8"));
        MVController pc = (MVController)mediaplayer_ref;
        if (pc != null && pc.mEventHandler != null) {
            Message m = pc.mEventHandler.obtainMessage(what, arg1, arg2, s);
            pc.mEventHandler.sendMessage(m);
        }

    }

    private static void postScreenShotFromNative(byte[] filepath) {
    }

    /**
     * Each listener field holds at most one listener, and a new call replaces the old one. Setting
     * null for the prepared, completion or seek listener brings back the default action that
     * handleMessage takes when no listener is present.
     */
    public void setOnPreparedListener(MVController.OnPreparedListener listener) {
        this.mOnPreparedListener = listener;
    }

    public void setOnFirstFrameRenderListener(MVController.OnFirstFrameRenderListener listener) {
        this.mOnFirstFrameRenderListener = listener;
    }

    public void setOnPushFrameSuccessListener(MVController.OnPushFrameSuccessListener listener) {
        this.mOnPushFrameSuccessListener = listener;
    }

    public void setOnStartRecordListener(MVController.OnStartRecordListener listener) {
        this.mOnStartRecordListener = listener;
    }

    public void setOnCompletionListener(MVController.OnCompletionListener listener) {
        this.mOnCompletionListener = listener;
    }

    public void setOnTransCompletionListener(MVController.OnTransCompletionListener listener) {
        this.mOnTransCompletionListener = listener;
    }

    public void setOnSeekCompletion(MVController.OnSeekCompletionListener listener) {
        this.mSeekCompletionListener = listener;
    }

    public void setOnErrorListener(MVController.OnErrorListener listener) {
        this.mOnErrorListener = listener;
    }

    public void setOnInfoListener(MVController.OnInfoListener listener) {
        this.mOnInfoListener = listener;
    }

    public void setChangeVoipCompleteListener(MVController.OnChangeVoipCompleteListener mChangeVoipCompleteListener) {
        this.mChangeVoipCompleteListener = mChangeVoipCompleteListener;
    }

    public void setOnStartConvertListener(MVController.OnStartConvertListener listener) {
        this.mOnStartConvertListener = listener;
    }

    public OnCostarConvertCompletionListener getOnCostarConvertCompletionListener() {
        return this.mOnCostarConvertCompletionListener;
    }

    public void setOnCostarConvertCompletionListener(OnCostarConvertCompletionListener onCostarConvertCompletionListener) {
        this.mOnCostarConvertCompletionListener = onCostarConvertCompletionListener;
    }

    public void setOnConvertCompletionListener(MVController.OnConvertCompletionListener listener) {
        this.mOnConvertCompletionListener = listener;
    }

    public void setOnMergeCompletionListener(MVController.OnMergeCompletionListener listener) {
        this.mOnMergeCompletionListener = listener;
    }

    public native void startTransform(String sourcePath, String destPath, int width, int height, int format, boolean reverse);

    public native void stopTransform();

    public native void releaseDisplay();

    public native void releaseDisplayTransform();

    public native void renderTransform();

    public native void renderCostar();

    public native void releaseDisplayCostar();

    public native void enableDJEffect(boolean enable);

    public native int initDJMaterials(AudioDJEntity.SVDJMusicInfoEntity musicInfo, AudioDJEntity.SVDJMaterailMessage firstMaterial, AudioDJEntity.SVDJMaterailMessage secondMaterial);

    private native void startRecordVideo(int width, int height, String path, int format);

    private native void startRecordVideo(int width, int height, String path, int format, Object param);

    /**
     * param must be non-null. With useHardwareEncoder set, an encoder is created under the lock
     * before the native recorder is set up; it is only created here, and is started later when
     * KPLAYER_STARTRECORD calls startRecord().
     */
    public void startRecordVideo2(int videoWidth, int videoHeight, String path, int format, VideoRecordParam param) {
        if (param.useHardwareEncoder) {
            synchronized(this.mHardEncoderLock) {
                this.mHardEncoder = new VideoEncoder(videoWidth, videoHeight, param.v_fps, param.v_bit_rate, param.gopSize, this.mEncoderCallback);
            }
        }

        this.startRecordVideo(videoWidth, videoHeight, path, format, param);
    }

    public native boolean IsVideoBufferQueueFull();

    public native int writeEncodeVideoData(byte[] data, int size, int width, int height, boolean isKeyFrame, long timestamp);

    public native void releaseRecordVideo();

    public native void startConvertLyric(String sourcePath, String destPath, ArrayList<EffectParam> effects, String lyricPath, String waterPath, String waterId, int format, int offset, int hasLyric, int hasWaterMark);

    public native long getConvertDurationMs();

    public native long getConvertPositionMs();

    public native int getConvertStatus();

    public native void setHeadsetMode(int mode);

    /**
     * Must be called on a thread with a current EGL context, since the encoder is created against
     * EGL14.eglGetCurrentContext(). Frames pass through four gates in order: no encoder, encoder
     * not yet bound, speed-based skipping, and a full native video queue. The frame that triggers
     * binding is not encoded itself.
     */
    public void disponseCameraData(int texture_id, float[] matrix, long tp) {
        synchronized(this.mHardEncoderLock) {
            if (this.mHardEncoder == null) {
                return;
            }

            // The encoder is bound lazily on the GL thread that delivers the first frame
            if (!this.mHardEncoder.isReady()) {
                this.mHardEncoder.create(EGL14.eglGetCurrentContext(), UseSense.SENSE_SV);
                Log.i(TAG, "bindHardwareEncoder!!");
                return;
            }

            // Drop frames according to the play speed
            if (this.mCurrentLost < this.mLostFrame) {
                // Worked example with mLostFrame 1: frame A finds 0 < 1, is skipped and sets the
                // counter to 1; frame B finds 1 < 1 false and is encoded, and the counter returns
                // to 0, so one frame in two is encoded. With mLostFrame 3, one frame in four is
                // encoded.
                ++this.mCurrentLost;
                return;
            }

            // A frame dropped for a full queue leaves mCurrentLost unchanged, so the very next
            // frame is not held back by the skip gate.
            if (this.IsVideoBufferQueueFull()) {
                Log.i(TAG, "bufferqueue full, lost frame!");
                return;
            }

            this.mHardEncoder.encode(texture_id, matrix, tp, null);
            // Resetting only after a successful hand-off starts the next skip run from zero.
            this.mCurrentLost = 0;
        }

    }

    public void setSurfaceChangedListener(MVController.OnSurfaceChangedListener listener) {
        this.mSurfaceChangedListener = listener;
    }

    /**
     * These three methods only forward surface events to mSurfaceChangedListener when one is set;
     * without one, each call does nothing.
     */
    public final void onSurfaceChanged() {
        if (this.mSurfaceChangedListener != null) {
            this.mSurfaceChangedListener.onSurfaceChanged();
        }

    }

    public final void onDrawFrame() {
        if (this.mSurfaceChangedListener != null) {
            this.mSurfaceChangedListener.onDrawFrame();
        }

    }

    public final void onSurfaceCreated() {
        if (this.mSurfaceChangedListener != null) {
            this.mSurfaceChangedListener.onSurfaceCreated();
        }

    }

    /**
     * Does nothing unless both mCameraView and mCameraLoader are set. Otherwise the camera is set
     * up, a render is requested, and then the preview starts, in that order.
     */
    public void startPreview() {
        if (this.mCameraView != null && this.mCameraLoader != null) {
            FxLogger.debug(TAG, "startPreview");
            this.mCameraLoader.setUpCamera();
            this.mCameraView.requestRender();
            this.mCameraLoader.startPreview();
        }
    }

    /**
     * Sets how many camera frames are dropped before each encoded one: SPEED_DOUBLE drops 1,
     * SPEED_FOUR_TIMES drops 3, any other value drops none. mCurrentLost is not reset, so the new
     * rate counts on from the current value.
     */
    public void setPlaySpeed(int speed) {
        // The Java-side drop rate only affects hardware encoding in disponseCameraData; the speed
        // is also passed unchanged to the native side below.
        if (speed == 2) {
            this.mLostFrame = 1;
        } else
        if (speed == 1) {
            this.mLostFrame = 3;
        } else {
            this.mLostFrame = 0;
        }

        this._setPlaySpeed(speed);
    }

    public long getHardwareFormatInfo(byte[] sps, byte[] pps) {
        // Reads the volatile field once into a local, so a concurrent stopRecord that clears it
        // cannot turn the null check and the call into a null dereference. Returns 0 when no
        // hardware encoder exists.
        VideoEncoder encoder = this.mHardEncoder;
        return encoder != null ? encoder.getFormatInfo(sps,pps) : 0L;
    }

    /**
     * The public watermark methods forward to natives that take the TextWM as a plain Object.
     */
    public void setTextWMEnable(boolean isEnable) {
        this._setTextWMEnable(isEnable);
    }

    public void addTextWMFile(MVController.TextWM textWM) {
        this._addTextWMFile(textWM);
    }

    public void removeTextWMFile(int id) {
        this._removeTextWMFile(id);
    }

    public void clearTextWMFiles() {
        this._clearTextWMFiles();
    }

    public void editTextWMFile(MVController.TextWM textWM) {
        this._editTextWMFile(textWM);
    }

    private native void _setTextWMEnable(boolean enable);

    private native void _addTextWMFile(Object textWM);

    private native void _removeTextWMFile(int id);

    private native void _clearTextWMFiles();

    private native void _editTextWMFile(Object textWM);

    /**
     * The list is converted to an Object[] for the native call; a null list passes a null array
     * through unchanged.
     */
    public void startConvertLyricAndTextWM(String sourcePath, String desPath, ArrayList<EffectParam> effects, String lyricPath, String waterPath, String waterid, int format, int offset, int hasLyric, int hasWaterMark, List<MVController.TextWM> textWMFiles) {
        Object[] files = null;
        if (textWMFiles != null) {
            files = textWMFiles.toArray();
        }

        this.startConvertLyricAndTextWM(sourcePath, desPath, effects, lyricPath, waterPath, waterid, format, offset, hasLyric, hasWaterMark, files);
    }

    private native void startConvertLyricAndTextWM(String sourcePath, String destPath, ArrayList<EffectParam> effects, String lyricPath, String waterPath, String waterId, int format, int offset, int hasLyric, int hasWaterMark, Object[] textWMFiles);

    /**
     * Settings for one text watermark, passed to the native watermark calls and to
     * startConvertLyricAndTextWM. Its fields are public and set directly by callers.
     */
    public static class TextWM implements Parcelable {
        /**
         * Android's Parcelable contract requires this static CREATOR to rebuild instances from a
         * Parcel.
         */
        public static final Creator<MVController.TextWM> CREATOR = new Creator<MVController.TextWM>() {
            public MVController.TextWM createFromParcel(Parcel source) {
                return new MVController.TextWM(source);
            }

            public MVController.TextWM[] newArray(int size) {
                return new MVController.TextWM[size];
            }
        };
        public int id = 0;
        public String path = "";
        public float x = 0.0F;
        public float y = 0.0F;
        public long startMs = 0L;
        public long endMs = 0L;
        public String content;
        public int parentWidth = 0;
        public int textColor = -1;
        public int topMargin = -2147483648;
        public int leftMargin = -2147483648;
        public int gravity = 17;
        public TuningFrame tuningFrame;
        public String coverBasePath = "";

        public TextWM() {
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them, all 14 of them; adding,
         * removing or reordering a field in one method without the other corrupts every field that
         * follows.
         */
        protected TextWM(Parcel in) {
            this.id = in.readInt();
            this.path = in.readString();
            this.x = in.readFloat();
            this.y = in.readFloat();
            this.startMs = in.readLong();
            this.endMs = in.readLong();
            this.content = in.readString();
            this.parentWidth = in.readInt();
            this.textColor = in.readInt();
            this.topMargin = in.readInt();
            this.leftMargin = in.readInt();
            this.gravity = in.readInt();
            // Uses TuningFrame's class loader so the nested Parcelable can be found. A null
            // tuningFrame written by writeParcelable comes back as null.
            this.tuningFrame = in.readParcelable(TuningFrame.class.getClassLoader());
            this.coverBasePath = in.readString();
        }

        public int describeContents() {
            return 0;
        }

        /**
         * Field order here is the wire format that the Parcel constructor depends on.
         */
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.id);
            dest.writeString(this.path);
            dest.writeFloat(this.x);
            dest.writeFloat(this.y);
            dest.writeLong(this.startMs);
            dest.writeLong(this.endMs);
            dest.writeString(this.content);
            dest.writeInt(this.parentWidth);
            dest.writeInt(this.textColor);
            dest.writeInt(this.topMargin);
            dest.writeInt(this.leftMargin);
            dest.writeInt(this.gravity);
            dest.writeParcelable(this.tuningFrame, flags);
            dest.writeString(this.coverBasePath);
        }
    }

    public interface OnErrorListener {
        void onError(MVController controller, int what, int extra);
    }

    public interface OnConvertCompletionListener {
        void onCompletion(MVController controller);
    }

    public interface OnCostarConvertCompletionListener {
        void onCostarCompletion(MVController controller);
    }

    public interface OnChangeVoipCompleteListener {
        void onComplete(MVController controller);
    }

    public interface OnMergeCompletionListener {
        void onCompletion(MVController controller);
    }

    public interface OnSurfaceChangedListener {
        void onSurfaceChanged();

        void onDrawFrame();

        void onSurfaceCreated();
    }

    public interface OnSeekCompletionListener {
        void OnSeekCompletion(MVController controller);
    }

    public interface OnInfoListener {
        void onInfo(MVController controller, int what, int extra, String message);
    }

    public interface OnStartConvertListener {
        void onStartConvert(MVController controller);
    }

    public interface OnTransCompletionListener {
        void onCompletion();
    }

    public interface OnCompletionListener {
        void onCompletion(MVController controller);
    }

    public interface OnPushFrameSuccessListener {
        void onPushSuccess(MVController controller);
    }

    public interface OnFirstFrameRenderListener {
        void onRendered(MVController controller);
    }

    public interface OnStartRecordListener {
        void onStartRecord(MVController controller);
    }

    public interface OnPreparedListener {
        void onPrepared(MVController controller, int arg1, int arg2);
    }

    /**
     * Constructed with this controller, so mController and MVController.this refer to the same
     * object; the cases below use the two interchangeably.
     */
    private class EventHandler extends Handler {
        private MVController mController;

        public EventHandler(MVController pc, Looper looper) {
            super(looper);
            this.mController = pc;
        }

        public void handleMessage(Message msg) {
            // While mNativeContext is 0 every queued event is logged and discarded, including
            // completion events that would otherwise call stopConvert, stopTransform or
            // stopCostar.
            if (this.mController.mNativeContext == 0L) {
                Log.w(MVController.TAG, "player went away with unhandled events");
            } else {
                switch(msg.what) {
                case KPLAYER_PREPARED:
                    Log.d(MVController.TAG, "KPLAYER_PREPARED received");
                    // Caches the duration before calling the listener, so getPlayPosition clamps
                    // correctly even inside onPrepared. With no listener, playback starts at once.
                    MVController.this.mDuration = this.mController.getPlayDuration();
                    if (MVController.this.mOnPreparedListener != null) {
                        MVController.this.mOnPreparedListener.onPrepared(this.mController, msg.arg1, msg.arg2);
                    } else {
                        Log.d(MVController.TAG, "startPlay");
                        MVController.this.startPlay();
                    }
                    break;
                case KPLAYER_STARTRECORD:
                    // The hardware encoder is started before the listener hears of it, so a
                    // listener that checks recording state sees the encoder already running.
                    MVController.this.startRecord();
                    if (MVController.this.mOnStartRecordListener != null) {
                        MVController.this.mOnStartRecordListener.onStartRecord(this.mController);
                    }
                    break;
                case KPLAYER_PLAYBACK_COMPLETE:
                    // A completion listener replaces the default stopPlay, so that listener
                    // becomes responsible for stopping playback and clearing mDuration.
                    if (MVController.this.mOnCompletionListener != null) {
                        MVController.this.mOnCompletionListener.onCompletion(this.mController);
                    } else {
                        MVController.this.stopPlay();
                    }
                    break;
                case KPLAYER_SEEKCOMPLETION:
                    // With no seek listener, playback resumes on its own once the seek completes.
                    if (MVController.this.mSeekCompletionListener != null) {
                        MVController.this.mSeekCompletionListener.OnSeekCompletion(this.mController);
                    } else {
                        MVController.this.startPlay();
                    }

                    Log.d(MVController.TAG, "seek completion");
                    break;
                case KPLAYER_ERROR:
                    Log.e(MVController.TAG, "Error (" + msg.arg1 + "," + Integer.toHexString(msg.arg2) + ")");
                    if (MVController.this.mOnErrorListener != null) {
                        MVController.this.mOnErrorListener.onError(this.mController, msg.arg1, msg.arg2);
                    }
                    break;
                case KPLAYER_INFO:
                    if (MVController.this.mOnInfoListener != null) {
                        // msg.obj is a String only for events queued through postDataFromNative,
                        // and null for those queued through postEventFromNative.
                        MVController.this.mOnInfoListener.onInfo(this.mController, msg.arg1, msg.arg2, (String) msg.obj);
                    }
                    break;
                case KPLAYER_STARTCONVERT:
                    if (MVController.this.mOnStartConvertListener != null) {
                        MVController.this.mOnStartConvertListener.onStartConvert(this.mController);
                    }
                    break;
                case KPLAYER_CONVERT_COMPLETE:
                    if (MVController.this.mOnConvertCompletionListener != null) {
                        MVController.this.mOnConvertCompletionListener.onCompletion(this.mController);
                    }

                    // stopConvert runs whether or not a listener is set, and always after the
                    // listener returns.
                    MVController.this.stopConvert();
                    break;
                case KPLAYER_MERGE_COMPLETE:
                    if (MVController.this.mOnMergeCompletionListener != null) {
                        MVController.this.mOnMergeCompletionListener.onCompletion(this.mController);
                    }
                    break;
                case KPLAYER_RENDER_FIRST_FRAME:
                    Log.d(MVController.TAG, "KPLAYER_RENDER_FIRST_FRAME");
                    if (MVController.this.mOnFirstFrameRenderListener != null) {
                        MVController.this.mOnFirstFrameRenderListener.onRendered(this.mController);
                    }
                    break;
                case KPLAYER_PUSH_SUCCESS:
                    Log.d(MVController.TAG, "KPLAYER_PUSH_SUCCESS");
                    if (MVController.this.mOnPushFrameSuccessListener != null) {
                        MVController.this.mOnPushFrameSuccessListener.onPushSuccess(this.mController);
                    }
                    break;
                case KPLAYER_CHANGE_VOIP_COMPLETE:
                    if (MVController.this.mChangeVoipCompleteListener != null) {
                        MVController.this.mChangeVoipCompleteListener.onComplete(this.mController);
                    }
                    break;
                case KPLAYER_START_TRANSFORM:
                // These start events are consumed with no action, so they are not logged as
                // unknown.
                case KPLAYER_STARTCOSTAR:
                    break;
                case KPLAYER_TRANSFORM_COMPLETE:
                    if (MVController.this.mOnTransCompletionListener != null) {
                        MVController.this.mOnTransCompletionListener.onCompletion();
                    }

                    // As with conversion, stopTransform always runs after the optional listener;
                    // this listener gets no controller argument.
                    MVController.this.stopTransform();
                    break;
                case KPLAYER_COSTAR_COMPLETE:
                    if (MVController.this.mOnCostarConvertCompletionListener != null) {
                        MVController.this.mOnCostarConvertCompletionListener.onCostarCompletion(this.mController);
                    }

                    // stopCostar always runs after the optional listener.
                    MVController.this.stopCostar();
                    break;
                // Besides codes 13 to 16, KPLAYER_NOP (0) also ends up here, since no case handles
                // it.
                default:
                    Log.e(MVController.TAG, "Unknown message type " + msg.what);
                }

            }
        }
    }
}
