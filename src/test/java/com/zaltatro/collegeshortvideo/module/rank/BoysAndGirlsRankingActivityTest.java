package com.zaltatro.collegeshortvideo.module.rank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.zaltatro.fanxing.core.common.base.AppNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The boys/girls ranking, as AppNavigator.openBoysGirlsRanking opens it. */
@RunWith(RobolectricTestRunner.class)
public class BoysAndGirlsRankingActivityTest {

    @Test
    public void opensRanking() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AppNavigator.openBoysGirlsRanking(host, "北京大学", 1);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(BoysAndGirlsRankingActivity.class.getName(), intent.getComponent().getClassName());

        BoysAndGirlsRankingActivity activity = Robolectric.buildActivity(BoysAndGirlsRankingActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
    }
}
