/*
 * Checks the chat timestamp labels and the age taken from a profile birthday. Chat times from an
 * earlier year show the full date, today's show only the clock time, and yesterday's carry a
 * prefix. The age counts whole years and gives "0" for input it cannot read.
 */
package com.zaltatro.college.kugouim.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;

/**
 * The time shown above chat messages and a user's age from the birthday on the profile.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatTimeTest {

    @Test
    public void chatTimeTakesSecondsOrMillis() {
        Calendar cal = Calendar.getInstance();
        // clear() zeroes seconds and milliseconds, so millis / 1000 loses nothing and both calls
        // describe the same instant.
        cal.clear();
        cal.set(2015, Calendar.MARCH, 7, 8, 5);
        long millis = cal.getTimeInMillis();
        assertEquals("2015年03月07日 08:05", DateTimeUtil.formatChatTime(millis));
        // The formatter accepts seconds as well as milliseconds; both give the same label.
        assertEquals("2015年03月07日 08:05", DateTimeUtil.formatChatTime(millis / 1000));
        // A zero time gives an empty label, not a 1970 date.
        assertEquals("", DateTimeUtil.formatChatTime(0));
    }

    @Test
    public void chatTimeOfTodayAndEarlierThisYear() {
        Calendar now = Calendar.getInstance();
        Calendar today = (Calendar) now.clone();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 1);
        // A time earlier today shows only hours and minutes.
        assertEquals("00:01", DateTimeUtil.formatChatTime(today.getTimeInMillis()));

        // The check is skipped on the first of a month, so that yesterday stays in the current
        // month and year.
        if (now.get(Calendar.DAY_OF_MONTH) > 1) {
            Calendar yesterday = (Calendar) today.clone();
            yesterday.add(Calendar.DAY_OF_MONTH, -1);
            assertEquals("昨天 00:01", DateTimeUtil.formatChatTime(yesterday.getTimeInMillis()));
        }
    }

    @Test
    public void ageCountsOnlyBirthdaysAlreadyPassed() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, 1);
        String tomorrowTwentyYearsAgo = String.format("%04d-%02d-%02d", cal.get(Calendar.YEAR) - 20,
                cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
        // The twentieth birthday falls tomorrow, so it has not yet been counted and the age is 19.
        assertEquals("19", DateTimeUtil.getAge(tomorrowTwentyYearsAgo));
        assertEquals("0", DateTimeUtil.getAge(""));
        // A date written with slashes instead of dashes is not read, and the age is "0".
        assertEquals("0", DateTimeUtil.getAge("2000/01/01"));
    }
}
