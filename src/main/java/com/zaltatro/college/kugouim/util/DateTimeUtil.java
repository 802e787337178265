/*
 * Static helpers, mostly for dates: formatting millis as yyyy-MM-dd, computing whole-year ages
 * from such strings, normalising seconds-or-millis timestamps and rendering chat times relative to
 * today. getAge feeds today's formatted date into getAgeAt, which parses both strings and
 * delegates to calculateAge. It also holds two helpers unrelated to dates: an external-storage
 * mount check and a status bar height lookup.
 */
package com.zaltatro.college.kugouim.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.zaltatro.shortvideo.common.util.AndroidUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTimeUtil {
    public static boolean isSdCardMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static String formatDate(long rawDate) {
        // A new formatter is built per call with the default locale and time zone, so the day
        // boundary follows the device zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(new Date(rawDate));
    }

    public static String getAge(String birthday) {
        String curMonth = formatDate(System.currentTimeMillis());
        return getAgeAt(curMonth, birthday);
    }

    public static String getAgeAt(String startMonth, String birthday) {
        String age;
        try {
            // An empty or null birthday and any parse failure both yield "0" rather than an error.
            if (TextUtils.isEmpty(birthday)) {
                age = "0";
            } else {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date birthDate = sdf.parse(birthday);
                // startMonth must also be yyyy-MM-dd, and only its date part matters.
                int years = DateTimeUtil.calculateAge(sdf.parse(startMonth), birthDate);
                age = years < 0 ? "0" : String.valueOf(years);
            }
        } catch (ParseException e) {
            e.printStackTrace();
            age = "0";
        }
        return age;
    }

    public static int calculateAge(Date now, Date birthDay) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(now);

        if (cal.before(birthDay)) {
            throw new IllegalArgumentException("The birthDay is before Now.It's unbelievable!");
        }

        int yearNow = cal.get(Calendar.YEAR);
        int monthNow = cal.get(Calendar.MONTH) + 1;
        int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH);

        cal.setTime(birthDay);

        int yearBirth = cal.get(Calendar.YEAR);
        int monthBirth = cal.get(Calendar.MONTH) + 1;
        int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);

        // Starts from the year difference and subtracts one if this year's birthday has not yet
        // come. For example, now month 3 day 5 with birth month 3 day 6 gives the difference minus
        // one, while birth day 5 keeps it.
        int age = yearNow - yearBirth;

        if (monthNow <= monthBirth) {
            if (monthNow == monthBirth) {
                if (dayOfMonthNow < dayOfMonthBirth) {
                    age--;
                }
            } else {
                age--;
            }
        }

        return age;
    }

    /**
     * Positive values below 10^12 are taken as seconds and scaled to millis, so 1500000000 becomes
     * 1500000000000. Zero, negatives and larger values pass through unchanged.
     */
    public static long toMillis(long tm) {
        if (tm < 1000000000000l&& tm > 0) {
            tm *= 1000L;
        }
        return tm;
    }

    public static String formatChatTime(long timestamp) {
        // Same seconds-to-millis rule as toMillis; non-positive input yields an empty string.
        if (timestamp < 1000000000000l&& timestamp > 0) {
            timestamp *= 1000L;
        }

        String showDate;

        if (timestamp > 0) {
            Calendar calendar = Calendar.getInstance();
            int currYear = calendar.get(Calendar.YEAR);
            int currMonth = calendar.get(Calendar.MONTH) + 1;
            int currDay = calendar.get(Calendar.DAY_OF_MONTH);
            int currHour = calendar.get(Calendar.HOUR_OF_DAY);
            int currMinute = calendar.get(Calendar.MINUTE);

            calendar.setTimeInMillis(timestamp);
            int targetYear = calendar.get(Calendar.YEAR);
            int targetMonth = calendar.get(Calendar.MONTH) + 1;
            int targetDay = calendar.get(Calendar.DAY_OF_MONTH);
            int targetHour = calendar.get(Calendar.HOUR_OF_DAY);
            int targetMinute = calendar.get(Calendar.MINUTE);

            // Relative labels need the same year and month, so a message from the last day of the
            // previous month shows in the month/day form, not as yesterday. A day difference of 0
            // shows just HH:mm.
            if (currYear == targetYear && currMonth == targetMonth && currDay - targetDay >= 0 && currDay - targetDay <= 2) {
                if (currDay - targetDay == 2) {
                    showDate = "前天 " + padTwoDigits(targetHour) + ":" + padTwoDigits(targetMinute);
                } else if (currDay - targetDay == 1) {
                    showDate = "昨天 " + padTwoDigits(targetHour) + ":" + padTwoDigits(targetMinute);
                } else {
                    showDate = padTwoDigits(targetHour) + ":" + padTwoDigits(targetMinute);
                }
            } else if (currYear == targetYear) {
                // An older time in the same year shows as MM月dd日 HH:mm; other years add the year
                // in front.
                showDate = padTwoDigits(targetMonth) + "月" + padTwoDigits(targetDay) + "日 " + padTwoDigits(targetHour) + ":" + padTwoDigits(targetMinute);
            } else {
                String newMonth = padTwoDigits(targetMonth);
                String newDay = padTwoDigits(targetDay);
                showDate = targetYear + "年" + newMonth + "月" + newDay + "日 " + padTwoDigits(targetHour) + ":" + padTwoDigits(targetMinute);
            }
        } else {
            showDate = "";
        }

        return showDate;
    }

    private static String padTwoDigits(int time) {
        return time < 10 ? ("0" + time) : ("" + time);
    }

    /**
     * Uses the platform's status_bar_height dimen; if it is absent or not positive, falls back to
     * AndroidUtils.dip2px of 20.
     */
    public static int getStatusBarHeight(Context context) {
        int result = -1;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }

        if (result <= 0) {
            result = AndroidUtils.dip2px(context, 20.0F);
        }
        return result;
    }
}
