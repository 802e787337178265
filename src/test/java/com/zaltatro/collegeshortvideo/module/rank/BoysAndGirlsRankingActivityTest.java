package com.zaltatro.collegeshortvideo.module.rank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.zaltatro.collegeshortvideo.module.rank.ui.BGRankOpusActivity;
import com.zaltatro.fanxing.core.common.base.AppNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The boys/girls ranking, as AppNavigator.openBoysGirlsRanking opens it, and choosing one's works
 * for a ranking, as the rank page opens it (AppNavigator.openBGRankOpus).
 */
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
