package com.zaltatro.college.kugouim.chatui.range;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The chat's time stamps: a message shows one unless it came within a minute of the one before.
 * Today shows "HH:mm", yesterday "昨天 HH:mm", this year "M月d日 HH:mm", else "yyyy年M月d日 HH:mm".
 */
public class DateUtils {

    private static final long INTERVAL_IN_MILLISECONDS = 60 * 1000;

    public static boolean isCloseEnough(long time1, long time2) {
        return Math.abs(time1 - time2) < INTERVAL_IN_MILLISECONDS;
    }

    public static String getTimestampString(Date messageDate) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTime(messageDate);
        String pattern;
        if (sameDay(now, then)) {
            pattern = "HH:mm";
        } else {
            Calendar yesterday = (Calendar) now.clone();
            yesterday.add(Calendar.DAY_OF_YEAR, -1);
            if (sameDay(yesterday, then)) {
                pattern = "昨天 HH:mm";
            } else if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
                pattern = "M月d日 HH:mm";
            } else {
                pattern = "yyyy年M月d日 HH:mm";
            }
        }
        return new SimpleDateFormat(pattern, Locale.CHINA).format(messageDate);
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
