package com.zaltatro.collegeshortvideo.module.rank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.ScreenText;
import com.zaltatro.collegeshortvideo.Screens;
import com.zaltatro.collegeshortvideo.module.rank.adapter.OpusSelectAdapter;
import com.zaltatro.collegeshortvideo.module.rank.ui.BGRankOpusActivity;
import com.zaltatro.collegeshortvideo.module.player.entity.OpusInfo;
import com.zaltatro.collegeshortvideo.module.player.helper.OpusHolder;
import com.zaltatro.collegeshortvideo.module.player.ui.PlayerActivity;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.shortvideoapp.module.colloge.CollegeVideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import server.StandIn;

/**
 * A school's girls' ranking, as the school page opens it (AppNavigator.openBoysGirlsRanking): the
 * works of its girls that entered, by votes, their names and votes light on the dark page as drawn;
 * a work opens in the player. A boy signs up in his school's boys' rank from his school's page (its
 * 男神 tile one card, as drawn), and enters a work of his from the works choice.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BoysAndGirlsRankingActivityTest {

    /** On a phone's height, where the rank's first row shows whole under the page's header. */
    @Test
    @Config(qualifiers = "h640dp")
    public void listsTheRankByVotesAndAWorkPlays() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AppNavigator.openBoysGirlsRanking(host, "中山大学", 0);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(BoysAndGirlsRankingActivity.class.getName(), intent.getComponent().getClassName());

        BoysAndGirlsRankingActivity rank = Robolectric.buildActivity(BoysAndGirlsRankingActivity.class, intent).setup().get();
        View page = rank.getWindow().getDecorView();
        ScreenText.waitFor(page, "中山大学校花榜");
        // the rank in view (the other period's lies beside it): name and votes light on the dark page, as drawn
        TextView first = inView(ScreenText.waitFor(page, "林小夏"));
        assertTrue(Screens.contrast(page, first) >= 3);
        assertTrue(Screens.contrast(page, inView(ScreenText.waitFor(page, "获赞18"))) >= 3);

        ScreenText.tap(first);
        Intent player = shadowOf(rank).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("[501, 503]", ids());
        // 月榜: its heading names the month
        ScreenText.tap(ScreenText.waitFor(page, "月榜").get(0));
        ScreenText.settle();
        assertEquals("本月", inView(ScreenText.waitFor(page, "本月")).getText().toString());
    }

    @Test
    public void aBoyEntersAWorkOfHisInHisSchoolsBoysRank() {
        UserSession.login(1002, StandIn.get().store().signIn(1002));
        UserSession.setUserId(1002);
        try {
            // his school's page: 男神 opens the boys' rank, whose sign-up the stand-in allows him
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            CollegeVideoActivity.launch(host, "北京大学", new Bundle());
            CollegeVideoActivity school = Robolectric.buildActivity(CollegeVideoActivity.class,
                    shadowOf(host).getNextStartedActivity()).setup().get();
            TextView name = ScreenText.waitFor(school.getWindow().getDecorView(), "阿杰同学").get(0);
            // 男神's tile is one card, as drawn: its top ground over its bottom one, the avatar
            // over its default head, the rank picture and the name on its ground all in it
            View tile = school.findViewById(R.id.awe);
            Rect card = Screens.rect(tile);
            assertTrue(Screens.inView(tile) && name.getParent() == tile);
            for (int id : new int[]{R.id.j3, R.id.j4, R.id.j5, R.id.j6, R.id.j7}) {
                assertTrue(card.contains(Screens.rect(tile.findViewById(id))));
            }
            assertEquals(Screens.rect(tile.findViewById(R.id.j3)).bottom, Screens.rect(tile.findViewById(R.id.j6)).top);
            assertEquals(Screens.rect(tile.findViewById(R.id.j4)), Screens.rect(tile.findViewById(R.id.j5)));
            assertTrue(Screens.contrast(school.getWindow().getDecorView(), name) >= 3);
            ScreenText.tap(tile);
            BoysAndGirlsRankingActivity rank = Robolectric.buildActivity(BoysAndGirlsRankingActivity.class,
                    shadowOf(school).getNextStartedActivity()).setup().get();
            ScreenText.waitFor(rank.getWindow().getDecorView(), "北京大学校草榜");
            ScreenText.waitFor(rank.getWindow().getDecorView(), "本周");
            // the bar of his standing shows him in no rank yet
            ScreenText.waitFor(rank.getWindow().getDecorView(), "尚未参加");
            ScreenText.tap(rank.findViewById(R.id.gp));
            View chooseWork = rank.findViewById(R.id.sc);
            assertTrue(chooseWork.isShown());
            ScreenText.tap(chooseWork);
            Intent intent = shadowOf(rank).getNextStartedActivity();
            assertEquals(BGRankOpusActivity.class.getName(), intent.getComponent().getClassName());

            BGRankOpusActivity works = Robolectric.buildActivity(BGRankOpusActivity.class, intent).setup().get();
            RecyclerView list = ScreenText.list(works.getWindow().getDecorView(), OpusSelectAdapter.class);
            // 1002's two works, newest first; the one in no PK enters
            assertEquals(2, list.getAdapter().getItemCount());
            ScreenText.tap(list.getChildAt(0));
            ScreenText.tap(works.findViewById(R.id.g7));
            for (int i = 0; i < 20 && !works.isFinishing(); i++) {
                ScreenText.settle();
            }
            assertTrue(works.isFinishing());
            JsonObject entered = StandIn.get().store().find("videos", "video_id", "504");
            assertEquals(1, entered.get("god_video").getAsInt());
            assertEquals(1, entered.get("god_gender").getAsInt());
        } finally {
            UserSession.clear();
        }
    }

    private static TextView inView(List<TextView> views) {
        for (TextView view : views) {
            if (Screens.inView(view)) {
                return view;
            }
        }
        throw new AssertionError("none in view: " + views.get(0).getText());
    }

    private static String ids() {
        StringBuilder ids = new StringBuilder();
        for (Object opus : OpusHolder.getOpusList()) {
            ids.append(ids.length() == 0 ? "" : ", ").append(((OpusInfo) opus).id);
        }
        return "[" + ids + "]";
    }
}
