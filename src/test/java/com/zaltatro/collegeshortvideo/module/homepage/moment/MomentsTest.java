package com.zaltatro.collegeshortvideo.module.homepage.moment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.ScreenText;
import com.zaltatro.collegeshortvideo.Screens;
import com.zaltatro.collegeshortvideo.common.SVFragContainerActivity;
import com.zaltatro.collegeshortvideo.module.homepage.fansfollow.delegate.FansFollowAdapter;
import com.zaltatro.collegeshortvideo.module.homepage.ui.HomePageFragment;
import com.zaltatro.collegeshortvideo.module.homepage.ui.MainFrameActivity;
import com.zaltatro.collegeshortvideo.module.homepage.widget.FragmentTabBar;
import com.zaltatro.fanxing.common.storage.StoragePaths;
import com.zaltatro.fanxing.core.common.account.UserSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import server.StandIn;

/**
 * Moments from the home page's 推荐 tab, which pages through the stand-in's daily posts and videos,
 * newest first: a daily liked there counts on the stand-in, and its author's page lists it, and a
 * user's cell in the card of users who share the viewer's label opens that user's page; a vote
 * on a daily without pictures counts there and the card shows its result.
 */
@RunWith(RobolectricTestRunner.class)
public class MomentsTest {

    @After
    public void signOut() {
        UserSession.clear();
    }

    @Test
    public void likedDailyShowsOnItsAuthorsPage() throws Exception {
        UserSession.login(1001, StandIn.get().store().signIn(1001));
        UserSession.setUserId(1001);
        while (StandIn.get().store().list("topics").size() > 0) {
            StandIn.get().store().list("topics").remove(0);
        }
        // a second user who shares 1001's label (摄影), beside Momo (users.json)
        JsonObject other = StandIn.get().store().find("users", "userid", 1003).deepCopy();
        other.addProperty("userid", 1004);
        other.addProperty("nickname", "小鹿");
        StandIn.get().store().list("users").add(other);
        MainFrameActivity main = Screens.openMainFrame();
        View moments = recommend(main);
        View daily = ScreenText.waitFor(moments, "周末去爬白云山，求组队").get(0);
        ScreenText.waitFor(moments, "阿杰同学");
        // with no topics' row to show, above them the users who share 1001's label (users.json)
        ScreenText.waitFor(moments, "他们也喜欢摄影");
        while (!(daily.getParent() instanceof RecyclerView)) {
            daily = (View) daily.getParent();
        }
        // the moment's parts lie in rows: its like button is above the screen's bottom
        View like = daily.findViewById(R.id.mi);
        int[] at = new int[2];
        like.getLocationInWindow(at);
        assertTrue(like.isShown() && at[1] + like.getHeight() <= daily.getRootView().getHeight());
        // its author, a man, carries the blue dot
        int dot = ((GradientDrawable) ((TextView) daily.findViewById(R.id.m2)).getCompoundDrawables()[2]).getColor().getDefaultColor();
        assertTrue(Color.blue(dot) > Color.red(dot));
        like.performClick();
        for (int i = 0; i < 100 && StandIn.get().store().where("moment_likes", "daily_id", "d2").isEmpty(); i++) {
            ScreenText.settle();
        }
        assertEquals(1001, StandIn.get().store().where("moment_likes", "daily_id", "d2").get(0).get("userid").getAsLong());

        daily.findViewById(R.id.m0).performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        SVFragContainerActivity author = Robolectric.buildActivity(SVFragContainerActivity.class, page).setup().get();
        ScreenText.waitFor(author.getWindow().getDecorView(), "周末去爬白云山，求组队");

        // a tap on a user's cell in the card opens that user's page
        RecyclerView card = ScreenText.list(moments, FansFollowAdapter.class);
        for (String name : new String[]{"Momo", "小鹿"}) {
            ScreenText.tap(ScreenText.waitFor(card, name).get(0));
            Intent user = Screens.started(SVFragContainerActivity.class);
            SVFragContainerActivity home = Robolectric.buildActivity(SVFragContainerActivity.class, user).setup().get();
            ScreenText.waitFor(home.getWindow().getDecorView(), name);
        }
    }

    @Test
    public void voteOnAVoteWithoutPicturesShowsItsResult() throws Exception {
        UserSession.login(1001, StandIn.get().store().signIn(1001));
        UserSession.setUserId(1001);
        StandIn.get().store().list("dailies").add(JsonParser.parseString("{\"id\": 3, \"daily_id\": \"d3\", \"userid\": 1002,"
                + " \"daily_title\": \"今晚吃哪个食堂？\", \"label_id\": \"2\", \"choice\": [\"东区食堂\", \"西区食堂\"],"
                + " \"picture_file_list\": [], \"add_time\": \"2026-12-07 12:00:00\", \"daily_status\": 1}"));
        StandIn.get().store().list("dailies").add(JsonParser.parseString("{\"id\": 4, \"daily_id\": \"d4\", \"userid\": 1001,"
                + " \"daily_title\": \"周末看哪部电影？\", \"label_id\": \"2\", \"choice\": [\"喜剧片\", \"动画片\"],"
                + " \"picture_file_list\": [], \"add_time\": \"2026-12-07 11:00:00\", \"daily_status\": 1}"));
        View moments = recommend(Screens.openMainFrame());
        TextView east = ScreenText.waitFor(moments, "东区食堂").get(0);
        ScreenText.tap(east);
        // the stand-in keeps the vote; the card shows the counts, the choice taken marked, its choices no longer taken
        ScreenText.waitFor(moments, "东区食堂(1人)");
        assertEquals(0, StandIn.get().store().where("wish_votes", "media_id", "d3").get(0).get("index").getAsInt());
        assertFalse(east.isEnabled());
        assertTrue(marked(east) && !marked(ScreenText.waitFor(moments, "西区食堂(0人)").get(0)));
        // below it, 1001's own vote shows its counts, and no choice marked: 1001 hasn't voted on it
        ScreenText.drag(moments, 100, 300, 0, -250);
        assertFalse(marked(ScreenText.waitFor(moments, "喜剧片(0人)").get(0)) || marked(ScreenText.waitFor(moments, "动画片(0人)").get(0)));
    }

    @Test
    public void moreMenuFollowsTheAuthorAndSavesThePictures() throws Exception {
        UserSession.login(1001, StandIn.get().store().signIn(1001));
        UserSession.setUserId(1001);
        View moments = recommend(Screens.openMainFrame());
        View daily = ScreenText.waitFor(moments, "社团招新啦").get(0);
        while (!(daily.getParent() instanceof RecyclerView)) {
            daily = (View) daily.getParent();
        }
        // another's moment with a served picture: the menu offers to follow its author and save the picture
        View more = daily.findViewById(R.id.mw);
        ScreenText.tap(more);
        Dialog menu = Screens.shownDialog(R.id.n2);
        TextView follow = menu.findViewById(R.id.n6);
        assertEquals("关注", follow.getText().toString());
        Screens.waitUntil(() -> Screens.inView(follow) && Screens.inView(menu.findViewById(R.id.n5)));
        assertFalse(menu.findViewById(R.id.n7).isShown() || menu.findViewById(R.id.n4).isShown());
        ScreenText.tap(follow);
        assertFalse(menu.isShowing());
        // the stand-in keeps the follow, and its reply reaches the app, which says so
        Screens.waitUntil(() -> server.FeedsApi.follows(StandIn.get().store(), 1001, 1003)
                && "关注成功，TA开播时会通知你".equals(ShadowToast.getTextOfLatestToast()));
        // followed now: the row reads so and takes no tap; 取消 closes the menu
        ScreenText.tap(more);
        Screens.waitUntil(() -> menu.isShowing() && "已关注".equals(follow.getText().toString()) && !follow.isClickable());
        ScreenText.tap(menu.findViewById(R.id.n8));
        assertFalse(menu.isShowing());
        // the picture saved in the app's image folder; the dim ground closes the menu too
        ScreenText.tap(more);
        ScreenText.tap(menu.findViewById(R.id.n5));
        Screens.waitUntil(() -> {
            File[] saved = new File(StoragePaths.imagesDir).listFiles();
            return saved != null && saved.length > 0 && saved[0].length() > 0;
        });
        assertEquals("图片保存成功", ShadowToast.getTextOfLatestToast());
        ScreenText.tap(more);
        ScreenText.tap(menu.findViewById(R.id.n3));
        assertFalse(menu.isShowing());
    }

    /** Whether a vote's choice carries the mark (✓) of the viewer's own vote. */
    private static boolean marked(TextView choice) {
        return choice.getText() instanceof Spanned && ((Spanned) choice.getText()).getSpans(0, choice.length(), ImageSpan.class).length > 0;
    }

    /** The home page's 推荐 tab, the moments. */
    private static View recommend(MainFrameActivity main) {
        HomePageFragment home = (HomePageFragment) main.getSupportFragmentManager().getFragments().get(0);
        Fragment feed = home.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.ub + ":0");
        ((FragmentTabBar) feed.getView().findViewById(R.id.ug)).getChildAt(1).performClick();
        return feed.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.am + ":1").getView();
    }
}
