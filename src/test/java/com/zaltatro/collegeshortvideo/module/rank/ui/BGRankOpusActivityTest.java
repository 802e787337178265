package com.zaltatro.collegeshortvideo.module.rank.ui;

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

/** Choosing one's works for a ranking, as the rank page opens it (AppNavigator.openBGRankOpus). */
@RunWith(RobolectricTestRunner.class)
public class BGRankOpusActivityTest {

    @Test
    public void opensTheWorksChoice() {
        Bundle bundle = new Bundle();
        bundle.putInt("extra_key_int", 5);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AppNavigator.openBGRankOpus(host, bundle);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(BGRankOpusActivity.class.getName(), intent.getComponent().getClassName());

        BGRankOpusActivity activity = Robolectric.buildActivity(BGRankOpusActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
    }
}
