/*
 * Receives log lines from native code through nativeLogCallback. It decodes the class name and
 * message as UTF-8 and routes each line to the SVLog method for its android.util.Log level. The
 * nested classes and trailing fields group integer codes for player errors, info events, commands,
 * play status, general messages and playback speed.
 */
package com.zaltatro.shortvideo.media.log;

import android.util.Log;

import com.zaltatro.shortvideo.media.base.annotations.CalledByNative;

import java.io.UnsupportedEncodingException;

@CalledByNative
public class MediaUtilsNative {
    private static final String TAG = MediaUtilsNative.class.getSimpleName();

    @CalledByNative
    public static void nativeLogCallback(byte[] className, int logLevel, byte[] content){
        // The class's own tag is the fallback whenever the native class name cannot be decoded.
        String classNameStr = TAG;
        String decodedClassName = null;
        try {
            // UTF-8 is a charset that every Java platform must support, so this catch does not
            // fire for a valid array.
            decodedClassName = new String(className, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, e.getMessage());
        }
        try {
            if (decodedClassName != null) {
                classNameStr = decodedClassName;
            }
            String contentStr = new String(content, "UTF-8");
            // Android levels are VERBOSE 2, DEBUG 3, INFO 4, WARN 5, ERROR 6. Level 0 or 2 goes to
            // v and 3 goes to d. 4, 5 and 6 map to their own methods, and anything else, such as
            // 7, falls through to i.
            if (logLevel <= Log.VERBOSE) {
                SVLog.v(classNameStr, contentStr);
            }
            else if (logLevel <= Log.DEBUG) {
                SVLog.d(classNameStr, contentStr);
            }
            else if (logLevel == Log.INFO) {
                SVLog.i(classNameStr, contentStr);
            }
            else if (logLevel == Log.WARN) {
                SVLog.w(classNameStr, contentStr);
            }
            else if (logLevel == Log.ERROR){
                SVLog.e(classNameStr, contentStr);
            }
            else{
                SVLog.i(classNameStr, contentStr);
            }
        } catch(Exception e1){
            Log.e(TAG, e1.getMessage());
        }
    }

    /**
     * The codes are not contiguous and are listed out of numeric order, so they cannot be treated
     * as a range or an array index.
     */
    public static class KPlayerErrorType {
        public static final int KPLAYER_ERROR_UNKNOWN = 5;
        public static final int KPLAYER_ERROR_STREAMINFO_ERROR = 11;
        public static final int KPLAYER_ERROR_READ_FRAME_ERROR = 10;
        public static final int KPLAYER_ERROR_CREATEPLAYER_FAILED = 8;
        public static final int KPLAYER_GETAUDIO_ERROR = 7;
        public static final int KPLAYER_ERROR_CONNECT_FAILED = 3;
        public static final int KPLAYER_ERROR_NOSTREAM = 4;

        /**
         * Hardware decoder failures have their own block starting at 20, apart from the codes
         * listed above.
         */
        public static final int KPLAYER_ERROR_CREATE_HARDWARE_DECODE_ERROR = 20;
        public static final int KPLAYER_ERROR_HARDWARE_DECODE_EXCEPTION = 21;
    }

    public static class KPlayerInfoType {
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
    }

    public static class KPlayerCommand {
        public static final int KPLAYER_CMD_PLAY_MUTE = 2;
        public static final int KPLAYER_CMD_PLAY_UNMUTE = 3;
    }

    public static class KPlayerPlayStatus {
        public static final int KPLAYER_STATUS_PREPARED = 2;
        public static final int KPLAYER_STATUS_PLAYING = 3;
        public static final int KPLAYER_STATUS_PAUSE = 4;
    }

    public static class  GeneralMessageType{
        public static final int GENERAL_MESSAGE_TYPE_FACE_ERECOGNITION_DATA = 4;
        public static final int GENERAL_MESSAGE_TYPE_AUDIO_PITCH_DATA = 5;
        public static final int GENERAL_MESSAGE_TYPE_STUCK_DETAIL_DATA = 6;
    }

    /**
     * These are selector codes, not multipliers; for example SPEED_FOUR_TIMES is 1 and
     * SPEED_DOUBLE is 2.
     */
    public static final int SPEED_NORMAL = 0;
    public static final int SPEED_FOUR_TIMES = 1;
    public static final int SPEED_DOUBLE = 2;
    public static final int SPEED_HALF = 3;
    public static final int SPEED_QUARTER = 4;
}
