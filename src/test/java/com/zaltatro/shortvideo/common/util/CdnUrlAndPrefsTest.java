package com.zaltatro.shortvideo.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * P1: a resource path from the server turned into its CDN address; typed values kept in the
 * "share_data" preferences, and the chosen city kept there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CdnUrlAndPrefsTest {

    @Test
    public void pathGoesToTheHostItsKindLivesOn() {
        assertEquals("http://a/x.png", CdnUrl.resolveUrl("http://a/x.png"));
        assertEquals("", CdnUrl.resolveUrl(null));

        assertEquals("http://images.cdn.example/v2/pic.jpg", CdnUrl.resolveUrl("/v2/pic.jpg"));
        assertEquals("http://static.cdn.example/pic.jpg", CdnUrl.resolveUrl("pic.jpg"));

        CdnUrl.setMfxHost("http://cdn.test/");
        assertEquals("http://cdn.test/bss/mfx/v2/a.png", CdnUrl.resolveUrl("/bss/mfx/v2/a.png"));
        CdnUrl.setMfxHost("");
        assertEquals("http://cdn.test/bss/mfx/a.png", CdnUrl.resolveUrl("/bss/mfx/a.png"));
    }

    @Test
    public void prefsKeepEachTypeAndForget() {
        Context context = RuntimeEnvironment.getApplication();
        PrefsUtil.put(context, "i", 3);
        PrefsUtil.put(context, "b", true);
        PrefsUtil.put(context, "l", 5L);
        PrefsUtil.putWithSync(context, "s", "v", true);
        assertEquals(3, PrefsUtil.get(context, "i", 0));
        assertEquals(true, PrefsUtil.get(context, "b", false));
        assertEquals(5L, PrefsUtil.get(context, "l", 0L));
        assertEquals("v", PrefsUtil.get(context, "s", ""));

        PrefsUtil.remove(context, "s");
        assertNull(PrefsUtil.get(context, "s", null));
    }

    @Test
    public void chosenCityIsKept() {
        Context context = RuntimeEnvironment.getApplication();
        SameCityStore.save(context, 2, "44", "广东", "020", "广州");
        assertEquals(2, SameCityStore.getType(context));
        assertEquals("44", SameCityStore.getAreaId(context));
        assertEquals("广东", SameCityStore.getAreaName(context));
        assertEquals("020", SameCityStore.getCityCode(context));
        assertEquals("广州", SameCityStore.getCityName(context));
        assertEquals("020", PrefsUtil.get(context, "same_city_select_city_code", ""));
    }
}
