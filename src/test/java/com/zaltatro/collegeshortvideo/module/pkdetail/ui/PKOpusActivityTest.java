package com.zaltatro.collegeshortvideo.module.pkdetail.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.zaltatro.fanxing.core.common.base.AppNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Choosing one's works for a PK, as the PK page opens it (AppNavigator.openPKOpus). */
@RunWith(RobolectricTestRunner.class)
public class PKOpusActivityTest {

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
