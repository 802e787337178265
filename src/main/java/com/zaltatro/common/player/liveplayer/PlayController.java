/*
 * Wraps the native video player behind PlayerApi and turns its callbacks into listener calls on a
 * Looper thread. Most control and query methods hand straight off to VideoPlayerNative. Native
 * events reach a static callback that is registered once at class load, which posts them as
 * Messages to a VideoPlayerNative's handler. EventHandler.handleMessage then passes each one to
 * the registered listener; with no listener, it starts playback after prepare and stops it after
 * completion. setDataSource builds a PlayerParam, optionally routes the URL through the download
 * cache, and chooses hardware decoding from the static mSupportHardware flag, which the
 * constructor sets and a hardware decode error clears.
 */
package com.zaltatro.common.player.liveplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import com.zaltatro.common.player.duanku.VideoPlayerNative;
import com.zaltatro.common.player.duanku.PlayerApi;
import com.zaltatro.common.player.liveplayer.business.PlayerInfoParser;
import com.zaltatro.common.player.liveplayer.hardware.HardwareSupportCheck;
import com.zaltatro.fanxing.common.helper.DeviceHelper;
import com.zaltatro.shortvideo.common.util.TraceLog;
import com.zaltatro.shortvideo.common.util.Md5Util;

public class PlayController implements PlayerApi{
    private static final String TAG  = PlayController.class.getSimpleName();
    private VideoPlayerNative mVideoPlayerNative;
    /**
     * Static, so it is shared by all instances. Each constructor probes it again, and a hardware
     * decode error in any instance clears it for later setDataSource calls.
     */
    private static boolean mSupportHardware = false;
    private EventHandler mEventHandler = null;

    private OnPreparedListener mOnPreparedListener;
    private OnFirstFrameRenderListener mOnFirstFrameRenderListener;
    private OnCompletionListener mOnCompletionListener;
    private OnErrorListener mOnErrorListener;
    private OnInfoListener mOnInfoListener;

    /**
     * Size cap passed to pruneCacheDir: 100 * 1024 * 1024 = 104,857,600 bytes.
     */
    final long mMvCacheMaxSize = 100 * 1024 * 1024;


    // java中必须与C++代码中的一致，写死了
    private static class KPlayControllerMessage {
        /**
         * These are the Message.what values that EventHandler switches on; any other value is
         * logged as unknown and dropped.
         */
        private static final int KPLAYER_PREPARED = 1;
        private static final int KPLAYER_PLAYBACK_COMPLETE = 3;
        private static final int KPLAYER_SEEKCOMPLETION = 4;
        private static final int KPLAYER_ERROR = 5;
        private static final int KPLAYER_INFO = 6;
        private static final int KPLAYER_RENDER_FIRST_FRAME = 10;
    }

    // java中必须与C++代码中的一致，写死了
    public static class KPlayerErrorType {
        /**
         * Arrives as arg1 of KPLAYER_ERROR messages; the codes 20 and 21 also clear
         * mSupportHardware.
         */
        public static final int KPLAYER_GETAUDIO_ERROR = 7;
        public static final int KPLAYER_ERROR_CREATEPLAYER_FAILED = 8;
        public static final int KPLAYER_ERROR_NOSTREAM = 4;
        public static final int KPLAYER_ERROR_CONNECT_FAILED = 3;
        public static final int KPLAYER_ERROR_UNKNOWN = 5;
        public static final int KPLAYER_ERROR_READ_FRAME_ERROR = 10;
        public static final int KPLAYER_ERROR_STREAMINFO_ERROR = 11;    //codecid i nvalid, not support this decoder ,etc
        public static final int KPLAYER_ERROR_CREATE_HARDWARE_DECODE_ERROR = 20;
        public static final int KPLAYER_ERROR_HARDWARE_DECODE_EXCEPTION = 21;
    }

    // java中必须与C++代码中的一致，写死了
    public static class KPlayerInfoType {
        public static final int KPLAYER_INFO_AUDIO_BUFFERING_START = 0;
        public static final int KPLAYER_INFO_AUDIO_BUFFERING_END = 1;
        public static final int KPLAYER_INFO_VIDEO_BUFFERING_START = 2;
        public static final int KPLAYER_INFO_VIDEO_BUFFERING_END = 3;
        public static final int KPLAYER_INFO_VIDEO_STUCK_DATA = 4;
        public static final int KPLAYER_INFO_VIDEO_STUCK_DURATION = 5;//duration of decoding,, every cycle
        public static final int KPLAYER_INFO_AUDIO_STUCK_TIME = 6;
        public static final int KPLAYER_INFO_VIDEO_STUCK_TIME = 7;
        public static final int KPLAYER_INFO_GENERAL_MESSAGE = 8;
        public static final int KPLAYER_INFO_LYRIC_MESSAGE = 9;
        public static final int KPLAYER_INFO_SCREEN_SHOT_DATA = 10;
    }

    public static class KPlayFormatType {
        public static final int KPLAYER_FORMAT_MP4 = 4;
    }


    public static class KPlayerPlayStatus {
        public static final int KPLAYER_STATUS_PREPARED = 2;
        public static final int KPLAYER_STATUS_PLAYING = 3;
        public static final int KPLAYER_STATUS_PAUSE = 4;
    }

    public static class KPlayerRecordStatus {
        public static final int KPLAYER_R_STATUS_RECORDING = 2;
    }

    public static class KPlayerCommand {
        public static final int KPLAYER_CMD_PLAY_MUTE = 2;
        public static final int KPLAYER_CMD_PLAY_UNMUTE = 3;
    }

    public static class GeneralMessageType {
        public static final int GENERAL_MESSAGE_TYPE_FACE_ERECOGNITION_DATA = 4;
        public static final int GENERAL_MESSAGE_TYPE_AUDIO_PITCH_DATA = 5;
        public static final int GENERAL_MESSAGE_TYPE_STUCK_DETAIL_DATA = 6;
    }

    public static class PlayerParam {
        /**
         * Play type codes; setDataSource always uses Fanxing_Mv.
         */
        static final int Fanxing_Mv = 0;
        static final int Fanxing_Live = 1;
        static final int PlayType_other = 100;

        public String path = null;
        public long startMs = 0;
        /**
         * setDataSource never sets endMs, stuckDataSwitch, useStuckCache or isFadeIn, so they keep
         * these defaults.
         */
        public long endMs = 0;

        int playType = Fanxing_Mv;

        public boolean stuckDataSwitch = false;
        public boolean useStuckCache = false;
        /**
         * setDataSource always overwrites this from the device setting and mSupportHardware, so
         * the default of true never reaches the native player through that path.
         */
        public boolean useHardwareDecode = true;    //default use
        public boolean useCutPic = false;
        public int cutType = 0;
        public boolean isFadeIn = false;
    }

    /**
     * The EventHandler is created first and handed to VideoPlayerNative before native_setup.
     * Hardware support is then probed for AVC video and stored in the static flag.
     */
    public PlayController() {
        Looper looper;
        // Events are delivered on the constructing thread's Looper if it has one, and otherwise on
        // the main Looper.
        if (( looper = Looper.myLooper() ) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else if (( looper = Looper.getMainLooper() ) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else {
            mEventHandler = null;
        }
        mVideoPlayerNative = new VideoPlayerNative(mEventHandler);
        mVideoPlayerNative.native_setup();

        mSupportHardware = HardwareSupportCheck.isSupport("video/avc", false);
    }

    @Override
    public void setDataSource(Context context, String url, long startMs, String cachePath, boolean useCutPic , int cutType) {
        // Defaults useProxy to true, so the URL goes through the download cache.
        setDataSource(context, url, startMs, cachePath, useCutPic, cutType, true);
    }

    @Override
    public void setDataSource(Context context, String url, long startMs, String cachePath, boolean useCutPic , int cutType, boolean useProxy) {
        Log.i(TAG, "setMvPlaySource url path:" + url);
        // A null URL returns before anything is passed to the native player.
        if (url == null) {
            return;
        }
        // The MD5 of the URL serves as the cache key given to the download center.
        String mvHash = Md5Util.md5(url);
        // Without the proxy the path is empty. An empty result from the proxy is treated the same
        // way, and playback then opens the URL directly.
        String cache_file_path = useProxy ? DownloadCenter.getInstance(context).downloadMVWithProxy(url, mvHash, 0, null, cachePath)
                : "";
        PlayerParam playerParam = new PlayerParam();
        playerParam.path = TextUtils.isEmpty(cache_file_path) ? url : cache_file_path;
        playerParam.startMs = startMs;
        playerParam.playType = PlayerParam.Fanxing_Mv;
        // Hardware decoding needs both the device setting and the probed support flag. After a
        // hardware decode error the flag is false, so later sources decode in software until a new
        // PlayController is constructed.
        if(DeviceHelper.isHardwareDecodeEnabled() && mSupportHardware){
            playerParam.useHardwareDecode = true;
        } else {
            playerParam.useHardwareDecode = false;
        }
        TraceLog.log(TAG, "------setMvPlaySource useHardwareDecode = "+ playerParam.useHardwareDecode);
        playerParam.useCutPic = useCutPic;
        playerParam.cutType = cutType;
        mVideoPlayerNative._setDataSource(playerParam);
    }

    @Override
    public void pruneCacheDir(Context context, String cachePath) {
        // A null path skips pruning; otherwise the 100 MiB cap is passed along with the directory.
        if (cachePath != null) {
            DownloadCenter.getInstance(context).pruneCacheDir(cachePath, mMvCacheMaxSize);
        }
    }

    @Override
    public void setVolume(float volume) {
        mVideoPlayerNative.setVolume(volume);
    }

    @Override
    public void start() {
        Log.i(TAG, "startPlay");
        mVideoPlayerNative.startPlay();
    }
    @Override
    public void pause() {
        Log.i(TAG, "pausePlay");
        mVideoPlayerNative.pausePlay();
    }
    @Override
    public void stop() {
        Log.i(TAG, "stopPlay");
        mVideoPlayerNative._stopPlay();
    }

    /**
     * Releases the native resources associated with this player.
     */
    @Override
    public void release() {
        mVideoPlayerNative.release();
    }

    /**
     * <p>The callback that is invoked when media source is ready for playback.</p>
     */
    public interface OnPreparedListener
    {
        /**
         * w and h come from arg1 and arg2 of the prepared message.
         */
        void onPrepared(PlayController playController, int w, int h);
    }

    /**
     * <p>The callback that is invoked when media is first frame redering.</p>
     */
    public interface OnFirstFrameRenderListener{
        void onRendered(PlayController playController);
    }

    /**
     * Register a callback to be invoked when the media source is ready
     * for playback.
     * @param listener the callback that will be run
     */
    @Override
    public void setOnPreparedListener(OnPreparedListener listener)
    {
        mOnPreparedListener = listener;
    }

    @Override
    public void setOnFirstFrameRenderListener(OnFirstFrameRenderListener listener){
        mOnFirstFrameRenderListener = listener;
    }

    /**
     * <p>The callback that is invoked when playback completes.</p>
     */
    public interface OnCompletionListener
    {
        /**
         * Called when the end of the there is no data to play or no playback to occur
         */
        void onCompletion(PlayController playController);
    }

    /**
     * Register a callback to be invoked when playback completes.
     * @param listener the callback that will be run
     */
    @Override
    public void setOnCompletionListener(OnCompletionListener listener)
    {
        mOnCompletionListener = listener;
    }

    /**
     * <p>The callback that is invoked when there is any error detected by the
     * media service.</p>
     */
    public interface OnErrorListener
    {
        /**
         * Called when there is an error detected.
         * @param what one of {@link KPlayerErrorType}
         * @param extra an extra code, specific to the error. Typically
         * implementation dependent.
         */
        void onError(PlayController playController, int what, int extra);
    }

    /**
     * Register a callback to be invoked when the an error is detected.
     * @param listener the callback that will be run
     */
    @Override
    public void setOnErrorListener(OnErrorListener listener)
    {
        mOnErrorListener = listener;
    }

    public interface OnInfoListener{
        /**
         * what, extra and ext are the arg1, arg2 and obj of the Message returned by
         * PlayerInfoParser.parse.
         */
        void onInfo(PlayController playController, int what, int extra, Object ext);
    }


    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    public static boolean isSupportHardware(){
        // Reflects the last probe or any later hardware decode error, across all instances.
        return mSupportHardware;
    }

    @Override
    public int getPlayState() {
        return mVideoPlayerNative.getPlayStatus();
    }


    @Override
    public void releaseNewRender() {
        Log.i(TAG, "releaseNewRender");
        mVideoPlayerNative.releaseNewRender();
    }

    @Override
    public int getVideoWidth() {
        return mVideoPlayerNative.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return mVideoPlayerNative.getVideoHeight();
    }

    @Override
    public boolean initNewRender(Surface surface, int videoWidth, int videoHeight) {
        Log.i(TAG, "initNewRender");
        return mVideoPlayerNative.initNewRender(surface, videoWidth, videoHeight);
    }


    @Override
    protected void finalize() {
        // Releases the native player again when the object is garbage-collected, even if release
        // was already called.
        mVideoPlayerNative.release();
    }

    /**
     * Indicates the current position of the media [ms]
     * @return the current position in [ms]
     */
    @Override
    public long getCurrentPosition() {
        return mVideoPlayerNative.getPlayPositionMs();
    }

    /**
     * Indicates the duration of the media [ms]
     * @return the duration in [ms]
     */
    @Override
    public long getDuration() {
        return mVideoPlayerNative.getPlayDurationMs();
    }

    /**
     * Seeks to specified time position.
     *
     * @param msec the offset in milliseconds from the start to seek to
     */
    @Override
    public void seekTo(int msec) {
        mVideoPlayerNative.seekTo(msec);
    }

    /**
     * Normal playblack speed.
     */
    public final static int SPEED_NORMAL        = 0;
    /**
     * The option for double speed.
     */
    public final static int SPEED_DOUBLE     = 2;
    /**
     * The option for slow motion.
     */
    public final static int SPEED_HALF       = 3;
    /**
     * These speed codes are not multipliers and are not in speed order: four-times speed is 1 and
     * double speed is 2.
     */
    public final static int SPEED_QUARTER    = 4;
    public final static int SPEED_FOUR_TIMES = 1;

    public class EventHandler extends Handler
    {
        private PlayController mPlayController;

        public EventHandler(PlayController pc, Looper looper) {
            super(looper);
            mPlayController = pc;
        }

        @Override
        public void handleMessage(Message msg) {

            // A zero native context is treated as a player that has gone away, so queued messages
            // are dropped instead of reaching listeners.
            if (mPlayController.mVideoPlayerNative.mNativeContext == 0) {
                Log.w(TAG, "player went away with unhandled events");
                return;
            }

            switch(msg.what) {
                case KPlayControllerMessage.KPLAYER_PREPARED: {
                        Log.d(TAG, "KPLAYER_PREPARED received");
                        // With no listener the player starts itself once prepared; a registered
                        // listener takes over that decision.
                        if (mPlayController.mOnPreparedListener != null) {
                            mPlayController.mOnPreparedListener.onPrepared(mPlayController, msg.arg1, msg.arg2);
                        } else {
                            Log.d(TAG, "startPlay");
                            mPlayController.mVideoPlayerNative.startPlay();
                        }
                    } return;
                case KPlayControllerMessage.KPLAYER_SEEKCOMPLETION: {
                        Log.d(TAG, "seek completion");
                    } return;
                case KPlayControllerMessage.KPLAYER_ERROR: {
                        // arg1 is the KPlayerErrorType code and arg2 an extra value, which is
                        // logged in hex.
                        Log.e(TAG, "Error (" +msg.arg1 +  "," + Integer.toHexString(msg.arg2) + ")");
                        // Hardware decoder failures (20 or 21) clear the shared flag, so the next
                        // setDataSource on any instance picks software decoding.
                        if ((msg.arg1 == KPlayerErrorType.KPLAYER_ERROR_CREATE_HARDWARE_DECODE_ERROR)
                                || (msg.arg1 == KPlayerErrorType.KPLAYER_ERROR_HARDWARE_DECODE_EXCEPTION)) {
                            mSupportHardware = false;
                        }
                        if (mPlayController.mOnErrorListener != null) {
                            mPlayController.mOnErrorListener.onError(mPlayController, msg.arg1, msg.arg2);
                        }
                    } return;
                case KPlayControllerMessage.KPLAYER_PLAYBACK_COMPLETE: {
                        // With no listener the player is stopped when playback completes.
                        if (mPlayController.mOnCompletionListener != null) {
                            mPlayController.mOnCompletionListener.onCompletion(mPlayController);
                        } else {
                            mPlayController.stop();
                        }
                    } return;
                case KPlayControllerMessage.KPLAYER_INFO:{
                    // The parser may return null, and then the event is dropped even if a listener
                    // is set.
                    Message m = PlayerInfoParser.parse(msg);
                    if (mPlayController.mOnInfoListener != null && m != null) {
                        mPlayController.mOnInfoListener.onInfo(mPlayController, m.arg1, m.arg2, m.obj);
                    }
                } return;
                case KPlayControllerMessage.KPLAYER_RENDER_FIRST_FRAME: {
                    Log.d(TAG, "KPLAYER_RENDER_FIRST_FRAME");
                    if (mPlayController.mOnFirstFrameRenderListener != null) {
                        mPlayController.mOnFirstFrameRenderListener.onRendered(mPlayController);
                    }
                }
                return;
                default:
                    Log.e(TAG, "Unknown message type " + msg.what);
                    return;
            }
        }
    }

    static {
        // Registered once when the class loads, and used for every player instance. It only posts
        // messages, so listener code runs on the handler's Looper thread rather than on the
        // calling thread.
        VideoPlayerNative.setCallbackFromNative(new VideoPlayerNative.NativeCallback() {
            @Override
            public void postEventFromNative(Object videoPlayerNative,
                                            int what, int arg1, int arg2 ) {
                // The first argument is the VideoPlayerNative that raised the event; its handler
                // routes the message.
                VideoPlayerNative pc = (VideoPlayerNative)videoPlayerNative;
                if (pc == null)
                    return;

                if (pc.mEventHandler != null) {
                    // When the player has no handler, the event is dropped.
                    Message m = pc.mEventHandler.obtainMessage(what, arg1, arg2);
                    pc.mEventHandler.sendMessage(m);
                }
            }

            @Override
            public void postDataFromNative(Object videoPlayerNative,
                                           int what, int arg1, int arg2, byte[] msg ) {
                VideoPlayerNative pc = (VideoPlayerNative)videoPlayerNative;

                if (pc == null)
                    return;

                if (pc.mEventHandler != null) {
                    // The byte array travels with the message as Message.obj.
                    Message m = pc.mEventHandler.obtainMessage(what, arg1, arg2, msg);
                    pc.mEventHandler.sendMessage(m);
                }
            }
        });
    }
}
