package com.zaltatro.collegeshortvideo.module.wish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.ScreenText;
import com.zaltatro.collegeshortvideo.Screens;
import com.zaltatro.collegeshortvideo.common.SVFragContainerActivity;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.SVMineHomeNestScrollFragment;
import com.zaltatro.collegeshortvideo.module.expression.adapter.LikeMeAdapter;
import com.zaltatro.collegeshortvideo.module.homepage.ui.HomePageFragment;
import com.zaltatro.collegeshortvideo.module.homepage.ui.MainFrameActivity;
import com.zaltatro.collegeshortvideo.module.msgcenter.ui.ChatFragment;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.modul.setting.ui.DKUserReportActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import server.FeedsApi;
import server.StandIn;

/**
 * Wishes: the home page's PK tab lists the wish posts; one opens in its detail, where 1001 joins
 * it (我要参加, in view below it), likes it (the bar's comment, like and chat drawn apart; liked, the like reads so
 * when the detail opens again), opens a chat with its author and comments on it, then replies to the comment (both rows read on the page); the avatar of its author 1002, whom 1001 follows (no
 * 关注), opens the author's page; 1003 follows the author by 关注, which then goes; its owner 1002 then sees who
 * joined in the detail's list.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WishesTest {

    @After
    public void signOut() {
        UserSession.clear();
    }

    @Test
    public void joinAWishAndSeeWhoJoined() throws Exception {
        UserSession.login(1001, StandIn.get().store().signIn(1001));
        UserSession.setUserId(1001);
        MainFrameActivity main = Screens.openMainFrame();
        HomePageFragment home = (HomePageFragment) main.getSupportFragmentManager().getFragments().get(0);
        Fragment pk = home.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.ub + ":0")
                .getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.am + ":0");
        row(ScreenText.waitFor(pk.getView(), "周末去爬白云山，求组队").get(0)).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        Activity page = open(detail);
        ScreenText.waitFor(page.getWindow().getDecorView(), "周六早上八点校门口集合");
        // 我要参加 lies in the window, below the wish and its comments
        View join = ScreenText.waitFor(page.getWindow().getDecorView(), "我要参加").get(0);
        Screens.waitUntil(() -> Screens.inView(join));
        ScreenText.tap(join);
        for (int i = 0; i < 100 && StandIn.get().store().where("wish_joins", "media_id", "d2").isEmpty(); i++) {
            ScreenText.settle();
        }
        assertEquals(1001, StandIn.get().store().where("wish_joins", "media_id", "d2").get(0).get("userid").getAsLong());
        // the bar's comment, like and chat are drawn each its own way, in view
        Bitmap comment = icon(page, R.id.lq);
        Bitmap like = icon(page, R.id.ls);
        Bitmap chat = icon(page, R.id.lu);
        assertFalse(comment.sameAs(like) || comment.sameAs(chat) || like.sameAs(chat));
        // a like, kept by the stand-in; the moment opened again shows it liked
        ScreenText.tap(page.findViewById(R.id.lr));
        Screens.waitUntil(() -> !StandIn.get().store().where("moment_likes", "daily_id", "d2").isEmpty());
        Activity liked = open(detail);
        ScreenText.waitFor(liked.getWindow().getDecorView(), "周六早上八点校门口集合");
        Screens.waitUntil(() -> Screens.inView(liked.findViewById(R.id.ls)) && !icon(liked, R.id.ls).sameAs(like));
        // chat opens a chat with the author
        ScreenText.tap(page.findViewById(R.id.lt));
        assertEquals(ChatFragment.class.getName(), Screens.started(page).getStringExtra("KEY_FRAG_CLASS"));
        // a comment on it
        page.findViewById(R.id.lp).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.am3)).setText("算我一个");
        ScreenText.settle();
        input.findViewById(R.id.am4).performClick();
        ScreenText.waitFor(page.getWindow().getDecorView(), "算我一个");
        assertEquals("算我一个", StandIn.get().store().find("comments", "video_id", "d2").get("content").getAsString());
        // a reply to it from its row; each row's name, words, time and 回复, and the reply's quote, read on the page
        ScreenText.tap(row(ScreenText.waitFor(page.getWindow().getDecorView(), "算我一个").get(0)));
        Dialog replying = ShadowDialog.getLatestDialog();
        ((EditText) replying.findViewById(R.id.am3)).setText("我也去");
        ScreenText.settle();
        replying.findViewById(R.id.am4).performClick();
        ScreenText.waitFor(page.getWindow().getDecorView(), "我也去");
        RecyclerView comments = ScreenText.list(page.getWindow().getDecorView(), LikeMeAdapter.class);
        // a finger slides the page up, bringing both rows above the bar
        ScreenText.drag(comments, 100, comments.getHeight() - 10, 0, -600);
        ScreenText.settle();
        int rows = 0;
        int quotes = 0;
        for (int i = 0; i < comments.getChildCount(); i++) {
            View written = comments.getChildAt(i);
            if (written.findViewById(R.id.amc) == null) {
                continue;
            }
            rows++;
            boolean quoted = written.findViewById(R.id.amg).isShown();
            quotes += quoted ? 1 : 0;
            View[] words = {written.findViewById(R.id.ada), written.findViewById(R.id.amc), written.findViewById(R.id.amf),
                    written.findViewById(R.id.adb), written.findViewById(R.id.amh).findViewById(R.id.ada), written.findViewById(R.id.amk)};
            for (int k = 0; k < (quoted ? words.length : 4); k++) {
                TextView word = (TextView) words[k];
                assertTrue(word.getText() + " reads", Screens.contrast(page.getWindow().getDecorView(), word) >= 3);
            }
        }
        assertTrue(rows == 2 && quotes == 1);
        // 1001 follows the author 1002 (follows.json): no 关注; the avatar opens the author's page
        assertEquals(View.GONE, page.findViewById(R.id.m5).getVisibility());
        ScreenText.tap(page.findViewById(R.id.m0));
        Intent author = shadowOf(page).getNextStartedActivity();
        assertEquals(1002L, author.getLongExtra(SVMineHomeNestScrollFragment.KEY_KG_ID, 0));
        ScreenText.waitFor(open(author).getWindow().getDecorView(), "阿杰同学");

        // 1003 follows no one: 关注 follows the author, kept by the stand-in, and then shows no more
        UserSession.login(1003, StandIn.get().store().signIn(1003));
        UserSession.setUserId(1003);
        Activity other = open(detail);
        ScreenText.waitFor(other.getWindow().getDecorView(), "周六早上八点校门口集合");
        View follow = other.findViewById(R.id.m5);
        Screens.waitUntil(follow::isShown);
        ScreenText.tap(follow);
        Screens.waitUntil(() -> FeedsApi.follows(StandIn.get().store(), 1003, 1002) && !follow.isShown());

        // another's moment: its menu (更多) offers the report alone, which opens the report page
        ScreenText.tap(page.findViewById(R.id.lz));
        Dialog menu = Screens.shownDialog(R.id.n2);
        Screens.waitUntil(() -> Screens.inView(menu.findViewById(R.id.n4)) && !menu.findViewById(R.id.n7).isShown());
        assertEquals("举报", ((TextView) menu.findViewById(R.id.n4)).getText().toString());
        ScreenText.tap(menu.findViewById(R.id.n4));
        assertEquals(DKUserReportActivity.class.getName(), Screens.started(page).getComponent().getClassName());

        UserSession.login(1002, StandIn.get().store().signIn(1002));
        UserSession.setUserId(1002);
        Activity own = open(detail);
        ScreenText.waitFor(own.getWindow().getDecorView(), "周六早上八点校门口集合");
        own.findViewById(R.id.lv).performClick();
        Activity joined = open(shadowOf(own).getNextStartedActivity());
        ScreenText.waitFor(joined.getWindow().getDecorView(), "林小夏");
        // the own moment's menu offers 删除活动, which asks first; the stand-in deletes it, the page closes and the PK list drops it
        ScreenText.tap(own.findViewById(R.id.lz));
        TextView delete = Screens.shownDialog(R.id.n2).findViewById(R.id.n7);
        Screens.waitUntil(() -> Screens.inView(delete) && "删除活动".equals(delete.getText().toString()));
        ScreenText.tap(delete);
        Dialog asking = ShadowDialog.getShownDialogs().stream().filter(shown -> shown.isShowing()
                && !ScreenText.find(shown.getWindow().getDecorView(), "确认删除活动吗?").isEmpty()).findFirst().get();
        ScreenText.tap(asking.findViewById(android.R.id.button1));
        Screens.waitUntil(own::isFinishing);
        assertEquals(3, StandIn.get().store().find("dailies", "daily_id", "d2").get("daily_status").getAsInt());
        Screens.waitUntil(() -> ScreenText.find(pk.getView(), "周末去爬白云山，求组队").isEmpty());
    }

    private static Activity open(Intent intent) {
        assertEquals(SVFragContainerActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SVFragContainerActivity.class, intent).setup().get();
    }

    /** The bar's icon, in view, as the display draws it. */
    private static Bitmap icon(Activity page, int id) {
        View icon = page.findViewById(id);
        assertTrue(Screens.inView(icon));
        return Screens.draw(icon);
    }

    private static View row(View view) {
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }
}
