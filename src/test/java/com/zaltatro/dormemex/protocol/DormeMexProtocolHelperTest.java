/*
 * Checks two pieces of the gift-animation module: buildParams, which turns a parameter map into a
 * JSON body, and the DormeMexManager singleton's lifecycle, where init enables playing and release
 * disables it, marks the app finished and drops the application context. The second test works on
 * that shared singleton, so it calls init before its first assertion and ends with init again,
 * which leaves the manager playable for whatever runs next.
 */
package com.zaltatro.dormemex.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.zaltatro.dormemex.DormeMexManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The gift-resource requests' parameters as a JSON body, and the animation manager that
 * stops every animation when the app finishes and plays again after the next start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DormeMexProtocolHelperTest {

    @Test
    public void paramsBecomeTheJsonBodyWithoutNulls() throws Exception {
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("giftId", 940);
        params.put("platform", "android");
        // A null value must be left out of the body rather than written as JSON null, so has() is
        // false for its key.
        params.put("std_plat", null);
        JSONObject body = DormeMexProtocolHelper.buildParams(params);
        assertEquals(940, body.getInt("giftId"));
        assertEquals("android", body.getString("platform"));
        assertFalse(body.has("std_plat"));
        assertEquals(0, DormeMexProtocolHelper.buildParams(null).length());

        // NaN is not a valid JSON number; the expected length of 0 means the whole map gives an
        // empty body, not only this entry.
        params.put("ratio", Double.NaN);
        assertEquals(0, DormeMexProtocolHelper.buildParams(params).length());
    }

    @Test
    public void finishingTheAppStopsAnimationsUntilNextInit() {
        DormeMexManager manager = DormeMexManager.INSTANCE;
        manager.init(RuntimeEnvironment.getApplication());
        assertTrue(manager.canPlay);
        manager.release();
        assertFalse(manager.canPlay);
        assertTrue(manager.isAppFinish);
        assertEquals(null, manager.getApplicationContext());
        manager.init(RuntimeEnvironment.getApplication());
        assertTrue(manager.canPlay);
        assertFalse(manager.isAppFinish);
    }
}
