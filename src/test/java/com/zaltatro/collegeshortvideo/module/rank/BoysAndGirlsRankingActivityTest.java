package com.zaltatro.collegeshortvideo.module.rank;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.zaltatro.collegeshortvideo.ScreenText;
import com.zaltatro.collegeshortvideo.module.player.entity.OpusInfo;
import com.zaltatro.collegeshortvideo.module.player.helper.OpusHolder;
import com.zaltatro.collegeshortvideo.module.player.ui.PlayerActivity;
import com.zaltatro.fanxing.core.common.base.AppNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A school's girls' ranking, as the school page opens it (AppNavigator.openBoysGirlsRanking): the
 * works of its girls that entered, by votes; a work opens in the player.
 */
@RunWith(RobolectricTestRunner.class)
public class BoysAndGirlsRankingActivityTest {

    @Test
    public void listsTheRankByVotesAndAWorkPlays() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AppNavigator.openBoysGirlsRanking(host, "中山大学", 0);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(BoysAndGirlsRankingActivity.class.getName(), intent.getComponent().getClassName());

        BoysAndGirlsRankingActivity rank = Robolectric.buildActivity(BoysAndGirlsRankingActivity.class, intent).setup().get();
        View page = rank.getWindow().getDecorView();
        ScreenText.waitFor(page, "中山大学校花榜");
        View first = ScreenText.waitFor(page, "林小夏").get(0);
        ScreenText.waitFor(page, "18");

        ScreenText.tap(first);
        Intent player = shadowOf(rank).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("[501, 503]", ids());
    }

    private static String ids() {
        StringBuilder ids = new StringBuilder();
        for (Object opus : OpusHolder.getOpusList()) {
            ids.append(ids.length() == 0 ? "" : ", ").append(((OpusInfo) opus).id);
        }
        return "[" + ids + "]";
    }
}
