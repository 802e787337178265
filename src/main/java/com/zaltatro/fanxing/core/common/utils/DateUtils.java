/*
 * Turns millisecond timestamps into display text (full date, month-day, hour-minute, duration,
 * relative age), and date strings into millis or a star-sign name. The two shared SimpleDateFormat
 * instances are locked while in use, because that class keeps mutable parse state. The other
 * methods build a new formatter on each call instead. Failures return null, an empty string or 0
 * rather than an exception. formatRelativeTime chooses among the other formatters by how far the
 * time lies from now.
 */
package com.zaltatro.fanxing.core.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * Shared across threads; the methods here only format with it inside a synchronized block on
     * this instance.
     */
    public static final SimpleDateFormat monthDayFormat = new SimpleDateFormat("M-d", Locale.getDefault());
    public static final SimpleDateFormat hourMinuteFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

    /**
     * A new formatter on each call needs no locking; an exception while formatting leaves the
     * result null.
     */
    public static String format(String formatString, long timeInMs){
        SimpleDateFormat formatter = new SimpleDateFormat(formatString, Locale.getDefault());
        Date date = new Date(timeInMs);
        String format = null;
        try {
            format = formatter.format (date);
        } catch (Exception e) {
        }
        return format;
    }

    public static String formatDate(long timeInMs){
        return format("yyyy-MM-dd", timeInMs);
    }

    public static String formatMonthDay(long timeInMs){
        Date date = new Date(timeInMs);
        String format = null;
        try {
            // Lock the shared formatter so concurrent calls do not corrupt its internal Calendar.
            synchronized (monthDayFormat) {
                format = monthDayFormat.format (date);
            }
        } catch (Exception e) {
        }
        return format;
    }

    public static String formatHourMinute(long timeInMs){
        Date date = new Date(timeInMs);
        String format = null;
        try {
            synchronized (hourMinuteFormat) {
                format = hourMinuteFormat.format (date);
            }
        } catch (Exception e) {
        }
        return format;
    }

    /**
     * 根据生日计算星座
     * @param birthDay 生日
     * @param pattern 指定格式，如 yyyy-MM-dd 或者 yyyy-M-d
     */
    public static String getZodiacSign(String birthDay,String pattern) {
        // Uses the default locale. A null or unparsable birthDay throws, and the catch below turns
        // that into an empty string.
        SimpleDateFormat formatter = new SimpleDateFormat(pattern);
        try {
            Date date = formatter.parse(birthDay);
            Calendar cal =  Calendar.getInstance();
            cal.setTime(date);
            int month = cal.get(Calendar.MONTH);
            int day = cal.get(Calendar.DAY_OF_MONTH);
            // Packs month and day as MMDD, with MONTH zero-based. For 15 March: (2+1)*100+15 =
            // 315, which falls in the 219–320 range.
            int result = (month + 1) * 100 + day;
            if (result >= 120 && result <= 218) {
                return "水瓶座";
            }
            if (result >= 219 && result <= 320) {
                return "双鱼座";
            }
            if (result >= 321 && result <= 419) {
                return "白羊座";
            }
            if (result >= 420 && result <= 520) {
                return "金牛座";
            }
            if (result >= 521 && result <= 620) {
                return "双子座";
            }
            if (result >= 621 && result <= 721) {
                return "巨蟹座";
            }
            if (result >= 722 && result <= 822) {
                return "狮子座";
            }
            if (result >= 823 && result <= 922) {
                return "处女座";
            }
            if (result >= 923 && result <= 1022) {
                return "天秤座";
            }
            if (result >= 1023 && result <= 1121) {
                return "天蝎座";
            }
            if (result >= 1122 && result <= 1221) {
                return "射手座";
            }
            // This range wraps the year end, so it uses OR: both 1231 and 105 match.
            if (result >= 1222 || result <= 119) {
                return "魔羯座";
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The ranges cover every month-day value, so this is reached only after an exception.
        return "";

    }

    /**
     * A string that does not match the pattern returns 0, which cannot be told apart from the
     * epoch instant.
     */
    public static long parseDateTime(String dateTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            Date date = sdf.parse(dateTime);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            return cal.getTimeInMillis();
        } catch (ParseException e) {
            // do nothing
        }
        return 0;
    }

    /**
     * Compares year, month and day in the default time zone, so the same pair can differ between
     * devices.
     */
    public static boolean isSameDay(long time1, long time2) {
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTimeInMillis(time1);
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTimeInMillis(time2);
        return calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR) &&
        		calendar1.get(Calendar.MONTH) == calendar2.get(Calendar.MONTH) &&
        		calendar1.get(Calendar.DAY_OF_MONTH) == calendar2.get(Calendar.DAY_OF_MONTH);
    }
    
    /**
     * @param ts 时长，单位ms 毫秒
     */
    public static String formatDuration(long ts, boolean showHour) {
        // Truncates to whole seconds and clamps negatives to 0. For example, 3,725,000 ms gives
        // 3725 s, then h=1 leaving 125, then m=2 and s=5, shown as "01:02:05".
        int sec = (int) (ts / 1000L);
        if (sec < 0) {
            sec = 0;
        }
        int h = sec / 3600;
        sec -= h * 60 * 60;
        int m = sec / 60;
        sec -= m * 60;
        int s = sec;
        StringBuilder sb = new StringBuilder();
        // Without showHour, a duration under an hour prints as mm:ss only; minutes never exceed 59
        // because whole hours were removed first.
        if (h > 0 || showHour) {
            // Pads to two digits; 100 hours or more print every digit.
            sb.append(h >= 10 ? h : "0" + h).append(":");
        }
        sb.append(m >= 10 ? m : "0" + m).append(":");
        sb.append(s >= 10 ? s : "0" + s);
        return sb.toString();
    }

    /**
     * 格式化显示时间：小于1小时显示“几分钟前”；超过1小时，同一天显示“时:分”，同一年显示“月-日”，否则显示“年-月-日”
     *
     * @return 格式化后的时间
     */
    public static String formatRelativeTime(long time) {
        String dateTime;
        long currentTime = System.currentTimeMillis();
        long offset = currentTime - time;

        // Times equal to now or in the future get the fixed just-now text.
        if (offset <= 0) {
            dateTime = "刚刚";
        } else if (offset < 60 * 60 * 1000) { // 1小时
            int m = (int) (offset / (60 * 1000)); // 分钟
            // An offset under 60,000 ms rounds down to 0 minutes and is shown as 1 minute.
            if (m < 1) {
                dateTime = 1 + "分钟前";
            } else {
                dateTime = m + "分钟前";
            }
        } else {
            Calendar curCalendar = Calendar.getInstance();
            curCalendar.setTimeInMillis(currentTime);
            Calendar offsetCalendar = Calendar.getInstance();
            offsetCalendar.setTimeInMillis(time);
            // Beyond an hour: same calendar day gives HH:mm, same year gives M-d, and otherwise
            // yyyy-MM-dd. For example, yesterday evening seen this morning shows as month-day.
            if (curCalendar.get(Calendar.YEAR) == offsetCalendar.get(Calendar.YEAR)) {
                if (curCalendar.get(Calendar.MONTH) == offsetCalendar.get(Calendar.MONTH) &&
                		curCalendar.get(Calendar.DAY_OF_MONTH) == offsetCalendar.get(Calendar.DAY_OF_MONTH)) {
                    dateTime = formatHourMinute(time);
                } else {
                    dateTime = formatMonthDay(time);
                }

            } else {
                dateTime = formatDate(time);
            }
        }
        return dateTime;
    }

}
