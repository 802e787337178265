/*
 * Checks DateUtils against fixed inputs: duration strings, star signs at the edges of their date
 * ranges, parsing of server date-times, and the relative-time labels, which are measured from the
 * current clock.
 */
package com.zaltatro.fanxing.core.common.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Durations, star signs from a birthday, server times and the "how long ago" labels.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DateUtilsTest {

    @Test
    public void durationShowsHoursOnlyWhenThereAreAnyOrAsked() {
        // 3725000 ms is 3725 s, so 1 h 2 min 5 s, and the hours field shows because it is not
        // zero.
        assertEquals("01:02:05", DateUtils.formatDuration(3725000L, false));
        // 125999 ms gives 02:05, not 02:06, so leftover milliseconds are dropped rather than
        // rounded.
        assertEquals("02:05", DateUtils.formatDuration(125999L, false));
        assertEquals("00:02:05", DateUtils.formatDuration(125000L, true));
        // A negative duration reads as zero.
        assertEquals("00:00", DateUtils.formatDuration(-5L, false));
    }

    @Test
    public void starSignAtItsEdges() {
        assertEquals("双鱼座", DateUtils.getZodiacSign("2000-03-20", "yyyy-MM-dd"));
        assertEquals("白羊座", DateUtils.getZodiacSign("2000-3-21", "yyyy-M-d"));
        assertEquals("魔羯座", DateUtils.getZodiacSign("2000-12-25", "yyyy-MM-dd"));
        // Capricorn spans the new year, so both 12-25 and 01-19 map to it, and 01-20 starts
        // Aquarius.
        assertEquals("魔羯座", DateUtils.getZodiacSign("2000-01-19", "yyyy-MM-dd"));
        assertEquals("水瓶座", DateUtils.getZodiacSign("2000-01-20", "yyyy-MM-dd"));
        assertEquals("", DateUtils.getZodiacSign("unknown", "yyyy-MM-dd"));
    }

    @Test
    public void serverTimeParsesAndRelativeLabels() {
        long t = DateUtils.parseDateTime("2016-05-04 03:02:01");
        assertEquals("2016-05-04", DateUtils.formatDate(t));
        assertEquals("03:02", DateUtils.formatHourMinute(t));
        // A date in another layout does not throw; it parses to 0.
        assertEquals(0L, DateUtils.parseDateTime("2016/05/04"));

        long now = System.currentTimeMillis();
        assertEquals("刚刚", DateUtils.formatRelativeTime(now + 60000L));
        // Ten seconds ago reads as one minute, while 5 min 1 s reads as five, so minutes are
        // truncated but never shown below one.
        assertEquals("1分钟前", DateUtils.formatRelativeTime(now - 10000L));
        assertEquals("5分钟前", DateUtils.formatRelativeTime(now - 5 * 60000L - 1000L));
        assertEquals("2016-05-04", DateUtils.formatRelativeTime(t));
    }
}
