/*
 * `SelectCityFragment` is checked with Android's `Geocoder` replaced by the shadow below, which
 * answers every point with one Guangzhou address. The test sets the phone's location and opens the
 * fragment in its container from a bare host. It waits for the prompt toast, then checks the codes
 * `LocationHelper` derived and the first city row. Last, it registers on the default `EventBus`
 * just around the row's click, to catch the posted `UserEvent`.
 */
package com.zaltatro.collegeshortvideo.module.pkdetail.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.Screens;
import com.zaltatro.collegeshortvideo.common.SVFragContainerUpStyleActivity;
import com.zaltatro.fanxing.common.helper.LocationHelper;
import com.zaltatro.fanxing.core.modul.user.model.UserEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import de.greenrobot.event.EventBus;

/**
 * "Locate me" of the city picker, in the up-style container its sibling school picker is shown in
 * (nothing in the app opens it yet): a phone located in Guangzhou gets its province and city
 * picked, and tapping the city posts it with the province key.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SelectCityFragmentTest.PhoneGeocoder.class)
public class SelectCityFragmentTest {

    /** The phone's geocoder: the located point lies in 广州市天河区. */
    @Implements(Geocoder.class)
    public static class PhoneGeocoder {
        @Implementation
        protected static boolean isPresent() {
            // Reporting a geocoder as present lets the app go on to reverse-geocode the location.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // The coordinates and `maxResults` are ignored; any point yields this single address
            // in Guangdong, Guangzhou, Tianhe.
            Address address = new Address(Locale.CHINA);
            address.setAdminArea("广东省");
            address.setLocality("广州市");
            address.setSubLocality("天河区");
            address.setAddressLine(0, "广东省广州市天河区天河路");
            return Collections.singletonList(address);
        }
    }

    /**
     * Collects every `UserEvent` delivered while the test is registered on the bus.
     */
    private final List<UserEvent> heard = new ArrayList<UserEvent>();

    /**
     * The greenrobot `EventBus` imported here finds subscriber methods named `onEvent` by
     * reflection, so this must stay public with that name.
     */
    public void onEvent(UserEvent event) {
        heard.add(event);
    }

    @Test
    public void locateMePicksTheLocatedCity() throws Exception {
        Screens.locate(23.1357, 113.3270);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SVFragContainerUpStyleActivity.startUpStyleFragContainer(host, SelectCityFragment.class, "选择城市", new Bundle());
        Intent intent = shadowOf(host).getNextStartedActivity();
        SVFragContainerUpStyleActivity activity = Robolectric.buildActivity(SVFragContainerUpStyleActivity.class, intent).setup().get();
        // Runs the tasks posted to the main looper, so the location lookup can start before the
        // toast is polled for.
        shadowOf(Looper.getMainLooper()).idle();
        Screens.waitUntil(() -> "点击城市确认选择".equals(ShadowToast.getTextOfLatestToast()));

        // Both codes come from the app mapping the geocoded province and city names.
        assertEquals("guangdong", LocationHelper.getInstance().getProvinceCode());
        assertEquals("020", LocationHelper.getInstance().getCityCode());
        assertEquals("点击城市确认选择", ShadowToast.getTextOfLatestToast());
        RecyclerView cities = (RecyclerView) activity.findViewById(R.id.auk);
        TextView first = (TextView) cities.getChildAt(0).findViewById(R.id.aub);
        assertEquals("广州市", first.getText().toString());
        assertTrue(cities.getChildAt(0).findViewById(R.id.auc).isShown());

        // The test is registered only around the click, so `heard` holds just what that click
        // posts. `finally` unregisters it from the process-wide bus even if the click throws.
        EventBus.getDefault().register(this);
        try {
            cities.getChildAt(0).performClick();
        } finally {
            EventBus.getDefault().unregister(this);
        }
        assertEquals(1, heard.size());
        assertEquals("广州市", heard.get(0).city);
        assertEquals("guangdong", heard.get(0).provinceKey);
        // Picking a city also finishes the picker.
        assertTrue(activity.isFinishing());
    }
}
