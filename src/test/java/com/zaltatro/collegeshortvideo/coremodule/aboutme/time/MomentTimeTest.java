package com.zaltatro.collegeshortvideo.coremodule.aboutme.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * How long ago a moment, a comment or a message was posted, from the server's time string;
 * a bean keeps its label until the label can change.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MomentTimeTest {

    private static final long MINUTE = 60 * 1000L;

    private static String ago(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - millis));
    }

    @Test
    public void labelsByAge() {
        TimeFormatter formatter = TimeFormatter.getInstance();
        assertEquals("刚刚", formatter.formatTimeString(ago(5000)));
        assertEquals("1分钟前", formatter.formatTimeString(ago(40000)));
        assertEquals("5分钟前", formatter.formatTimeString(ago(5 * MINUTE + 20000)));
        assertEquals("3小时前", formatter.formatTimeString(ago(3 * 60 * MINUTE + MINUTE)));
        assertEquals("4天前", formatter.formatTimeString(ago(4 * 24 * 60 * MINUTE + MINUTE)));
        assertEquals("一周前", formatter.formatTimeString(ago(8 * 24 * 60 * MINUTE)));
        assertEquals("2016年05月04日", formatter.formatMoment(new Date(116, 4, 4)));
        assertNull(formatter.formatTimeString("yesterday"));
    }

    @Test
    public void beanKeepsItsLabelUntilDue() {
        TimeBean bean = new TimeBean(ago(5 * MINUTE + 20000));
        assertEquals("5分钟前", bean.getMomentString());

        // not due again within the minute: the label stays even though the time changed
        bean.setTimeString(ago(2 * 60 * MINUTE));
        assertEquals("5分钟前", bean.getMomentString());

        TimeBean old = new TimeBean("2016-05-04 03:02:01");
        assertEquals("2016-05-04", old.getMomentString());
        TimeBean bad = new TimeBean("--");
        assertEquals("", bad.getMomentString());
    }
}
