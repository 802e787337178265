/*
 * Static helpers that encode a KeyValueLine after logging it, format a millisecond timestamp with
 * a SimpleDateFormat pattern, and reset a cached string.
 */
package com.zaltatro.fanxing.core.analytics;

import com.zaltatro.shortvideo.common.util.DebugLog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TraceUtil {
    private static String cachedValue = null;
    private static Calendar calendar = Calendar.getInstance();
    /**
     * Read once at class load: the default zone's raw offset plus its DST offset at that moment.
     */
    private static int zoneOffsetMillis = calendar.get(Calendar.ZONE_OFFSET)
            + calendar.get(Calendar.DST_OFFSET);

    public static String buildLine(KeyValueLine keyValueLine) {
        DebugLog.debugTag("BI","key value line : "+keyValueLine);
        return keyValueLine.encode();
    }

    public static String formatTime(long time, String formatString) {
        // Built on each call, with the default locale and time zone.
        SimpleDateFormat bartDateFormat = new SimpleDateFormat(formatString);
        Date date = new Date(time);
        return bartDateFormat.format(date);
    }
    
    public static void clearCache() {
        cachedValue = null;
    }
}
