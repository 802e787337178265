/*
 * Checks the number formatter's rounding at the edges of its units and the duration formatter's
 * minute-and-second text; each is a static call that needs nothing beyond a plain Application.
 */
package com.zaltatro.fanxing.shortvideo.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Like, view and fan counts shown in 万 and 亿, and song lengths shown as mm:ss.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CountAndDurationFormatTest {

    @Test
    public void countsAbbreviateInWanAndYi() {
        assertEquals("9999", NumberFormatter.formatCount(9999));
        assertEquals("1万", NumberFormatter.formatCount(10000));
        assertEquals("12.3万", NumberFormatter.formatCount(123456));
        // 999999 / 10000 = 99.9999, which rounds to one decimal as 100.0; the trailing .0 is
        // dropped, as it is for 10000.
        assertEquals("100万", NumberFormatter.formatCount(999999));
        assertEquals("2.5亿", NumberFormatter.formatCount(250000000));
        // 99999600 is 9999.96万, which rounds to 10000万; the expected text shows the carry moving
        // up into 亿.
        assertEquals("1亿", NumberFormatter.formatCount(99999600));
        // With formatWanCount, 12345 keeps one decimal but 123456 shows none, unlike formatCount's
        // 12.3万 for the same number.
        assertEquals("1.2万", NumberFormatter.formatWanCount(12345));
        assertEquals("12万", NumberFormatter.formatWanCount(123456));
    }

    @Test
    public void songLengthIsMinutesAndSeconds() {
        // 125999 ms is 125.999 s; 02:05 shows that the fraction is dropped, not rounded up.
        assertEquals("02:05", TimeFormatter.formatDuration(125999));
        assertEquals("12:00", TimeFormatter.formatDuration(720000));
        // Zero gives an empty string rather than 00:00.
        assertEquals("", TimeFormatter.formatDuration(0));
    }
}
