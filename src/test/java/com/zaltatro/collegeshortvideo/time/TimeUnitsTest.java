package com.zaltatro.collegeshortvideo.time;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Days to milliseconds, a month's worth as well as a fortnight's. */
public class TimeUnitsTest {

    @Test
    public void convertsAMonth() {
        assertEquals(15L * 24 * 60 * 60 * 1000, TimeUnitsKt.toMillis(15));
        assertEquals(30L * 24 * 60 * 60 * 1000, TimeUnitsKt.toMillis(30));
    }
}
