package com.zaltatro.collegeshortvideo.module.pkdetail.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.zaltatro.collegeshortvideo.R;

import com.zaltatro.fanxing.core.common.base.AppNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A PK's detail page, as AppNavigator.openPKDetail opens it: it lays out its tabs and pager, and
 * offline it says so and closes; choosing one's works for a PK, as the PK page opens it
 * (AppNavigator.openPKOpus).
 */
@RunWith(RobolectricTestRunner.class)
public class PKDetailActivityTest {

    @Test
    public void laysOutAndClosesWhenOffline() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AppNavigator.openPKDetail(host, 12, "北京大学");
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(PKDetailActivity.class.getName(), intent.getComponent().getClassName());

        PKDetailActivity activity = Robolectric.buildActivity(PKDetailActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.findViewById(R.id.aj));
        assertNotNull(activity.findViewById(R.id.am));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void opensTheWorksChoice() {
        Bundle bundle = new Bundle();
        bundle.putInt("extra_key_int", 5);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AppNavigator.openPKOpus(host, bundle);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(PKOpusActivity.class.getName(), intent.getComponent().getClassName());

        PKOpusActivity activity = Robolectric.buildActivity(PKOpusActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
    }
}
