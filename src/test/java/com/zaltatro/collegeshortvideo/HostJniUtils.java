package com.zaltatro.collegeshortvideo;

import com.zaltatro.shortvideo.media.base.ffmpeg.utils.JniUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for loading the media engine's command-line libraries (shine, x264, fdk-aac, rtmp,
 * opencore-amrnb, ffmpeg, mediabase): there is nothing to load on this host, where the served
 * ffmpeg runs the commands (HostFFmpegCmd), so they count as loaded.
 */
@Implements(JniUtils.class)
public class HostJniUtils {

    @Implementation
    protected static void loadLibrarys() {
    }

    @Implementation
    protected static boolean isLoaded() {
        return true;
    }
}
