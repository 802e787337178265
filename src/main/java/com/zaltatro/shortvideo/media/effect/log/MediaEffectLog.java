/*
 * Forwards info and error messages to SVLog, prefixing each tag with "MediaEffect-" so this
 * module's logs share one tag prefix.
 */
package com.zaltatro.shortvideo.media.effect.log;

import com.zaltatro.shortvideo.media.log.SVLog;

/**
 * 特效模块日志
 */
public final class MediaEffectLog {

    private static final String PREFIX = "MediaEffect-";

    private MediaEffectLog() {
    }

    public static void i(String tag, String msg) {
        SVLog.i(PREFIX + tag, msg);
    }

    public static void e(String tag, String msg) {
        SVLog.e(PREFIX + tag, msg);
    }
}
