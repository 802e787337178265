/*
 * Checks that ConfigValue answers the part before the first '|': "a|b" gives "a", text without '|'
 * comes back whole, both "" and "|" give "", and two values built from equal text are equal.
 */
package com.zaltatro.fanxing.core.protocol;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A config entry holding several addresses ("a|b") answers its first; an empty one answers "".
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigValueTest {

    @Test
    public void firstSegmentIsTheValue() {
        assertEquals("http://a.test/x", new ConfigValue("http://a.test/x|http://b.test/x").getValue());
        assertEquals("only", new ConfigValue("only").getValue());
        assertEquals("", new ConfigValue("").getValue());
        assertEquals("", new ConfigValue("|").getValue());
        assertEquals(new ConfigValue("a|b"), new ConfigValue("a|b"));
    }
}
