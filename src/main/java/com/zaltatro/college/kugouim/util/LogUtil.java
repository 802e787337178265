/*
 * Logs socket and IM messages under fixed tags, only when DebugLog.debug is set; otherwise both
 * methods do nothing.
 */
package com.zaltatro.college.kugouim.util;

import com.zaltatro.shortvideo.common.util.DebugLog;

public class LogUtil {
    public static void logSocket(String tag) {
        if (DebugLog.debug) {
            com.zaltatro.shortvideo.common.util.DebugLog.infoTag("socketi", tag);
        }
    }

    public static void logIm(String msg) {
        if (DebugLog.debug) {
            DebugLog.infoTag("imlog", msg);
        }
    }
}
