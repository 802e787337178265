/*
 * Each test seeds the shared `StandIn` store with JSON rows, signs in through the static
 * `UserSession`, opens the main frame and clicks the fourth child of the tab bar. It then finds
 * rows by their text and clicks them. Each activity the app starts is rebuilt from its intent by
 * `open`, or by `Screens.started`, so the next screen can be searched. `row` climbs from a matched
 * text to its list item. `signOut` runs after every test, so no session carries over.
 */
package com.zaltatro.collegeshortvideo.module.msgcenter.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.ScreenText;
import com.zaltatro.collegeshortvideo.Screens;
import com.zaltatro.collegeshortvideo.common.SVFragContainerActivity;
import com.zaltatro.collegeshortvideo.module.homepage.ui.MainFrameActivity;
import com.zaltatro.collegeshortvideo.module.homepage.widget.FragmentTabBar;
import com.zaltatro.collegeshortvideo.module.player.entity.OpusInfo;
import com.zaltatro.collegeshortvideo.module.player.helper.OpusHolder;
import com.zaltatro.collegeshortvideo.module.player.ui.PlayerActivity;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.base.AppNavigator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import server.StandIn;

/**
 * The message centre on the 消息 tab, signed in as 1002: the likes, comments and notices that came
 * (1001 liked and commented 1002's video) with their unread counts, each list from the stand-in;
 * an item opens its video or its user. The visitors' entry lists who opened the user's page, and
 * opens a visitor's page. The notices and the visitors read on their dark pages, as drawn.
 * Opened offline, the notices say 点击刷新, and a tap, online again, lists them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MsgCenterListsTest {

    /**
     * Runs after each test, pass or fail, so a login made in one test never leaks into the next.
     */
    @After
    public void signOut() {
        UserSession.clear();
    }

    @Test
    public void listsWhatCameToTheUser() throws Exception {
        // The like is a deep copy of user 1001's record, so adding `video_id` on the next line
        // leaves the users row itself unchanged.
        StandIn.get().store().list("likes").add(StandIn.get().store().find("users", "userid", 1001).deepCopy());
        StandIn.get().store().list("likes").get(0).getAsJsonObject().addProperty("video_id", "502");
        // The comment copies the like row, `video_id` 502 included, and only adds its own
        // `content`.
        StandIn.get().store().list("comments").add(StandIn.get().store().list("likes").get(0).deepCopy());
        StandIn.get().store().list("comments").get(0).getAsJsonObject().addProperty("content", "三分好准！");
        UserSession.login(1002, StandIn.get().store().signIn(1002));
        UserSession.setUserId(1002);
        MainFrameActivity main = Screens.openMainFrame();
        ((FragmentTabBar) main.findViewById(R.id.uc)).getChildAt(3).performClick();
        // The centre view is kept because later steps look up 评论 and 系统消息 in it again. The main
        // activity stays alive while the other pages are built.
        View centre = main.findViewById(R.id.ash);
        // `waitFor` returns the matching text views, and `row` lifts the first one to its whole
        // list item, which is what takes the click.
        View likeRow = row(ScreenText.waitFor(centre, "点赞").get(0));
        TextView unread = likeRow.findViewById(R.id.amu);
        // The unread count loads asynchronously, so this polls up to 100 settle rounds until it
        // reads "1". The assert below then reports a count that never arrives.
        for (int i = 0; i < 100 && !"1".equals(unread.getText().toString()); i++) {
            ScreenText.settle();
        }
        assertEquals("1", unread.getText().toString());

        likeRow.performClick();
        // `open` takes the intent that the like row's click started from `main` and builds the
        // like list from it.
        Activity likeList = open(main);
        row(ScreenText.waitFor(likeList.getWindow().getDecorView(), "林小夏").get(0)).performClick();
        // The player is started by the like list, not by `main`, so its intent is read from the
        // list's shadow.
        Intent player = shadowOf(likeList).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        // The `video_id` 502 set on the like reaches the player through `OpusHolder`'s list, not
        // through the intent.
        assertEquals("502", ((OpusInfo) OpusHolder.getOpusList().get(0)).getId());

        row(ScreenText.waitFor(centre, "评论").get(0)).performClick();
        // The comments page must show the `content` added to the seeded comment.
        ScreenText.waitFor(open(main).getWindow().getDecorView(), "三分好准！");
        row(ScreenText.waitFor(centre, "系统消息").get(0)).performClick();
        Activity notices = open(main);
        assertReads(notices, ScreenText.waitFor(notices.getWindow().getDecorView(), "欢迎来到校园短视频").get(0));
    }

    @Test
    public void noticesOfflineLoadOnATap() throws Exception {
        UserSession.login(1002, StandIn.get().store().signIn(1002));
        UserSession.setUserId(1002);
        MainFrameActivity main = Screens.openMainFrame();
        ScreenText.tap(((FragmentTabBar) main.findViewById(R.id.uc)).getChildAt(3));
        View noticesRow = row(ScreenText.waitFor(main.findViewById(R.id.ash), "系统消息").get(0));
        // The current active network is saved so it can be put back later. Setting it to null
        // makes the app see no connection.
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        ScreenText.tap(noticesRow);
        Activity notices = open(main);
        View page = notices.getWindow().getDecorView();
        // With no network, the notices page shows 点击刷新 in place of its list. That text view is the
        // one tapped once the network is back.
        TextView retry = ScreenText.waitFor(page, "点击刷新").get(0);

        shadowOf(network).setActiveNetworkInfo(online);
        ScreenText.tap(retry);
        // The welcome notice only appears if the retry tap actually reloads the list.
        ScreenText.waitFor(page, "欢迎来到校园短视频");
    }

    @Test
    public void aCommentersPictureOpensTheirPage() throws Exception {
        // a user id past the int range, as user ids are long
        StandIn.get().store().list("comments").add(StandIn.get().store().find("users", "userid", 1001).deepCopy());
        // The id exceeds `Integer.MAX_VALUE` (2147483647). Squeezed through an int, it would wrap
        // to 3000000001 − 4294967296 = −1294967295, and the check below would fail.
        StandIn.get().store().list("comments").get(0).getAsJsonObject().addProperty("userid", 3000000001L);
        StandIn.get().store().list("comments").get(0).getAsJsonObject().addProperty("video_id", "502");
        StandIn.get().store().list("comments").get(0).getAsJsonObject().addProperty("content", "三分好准！");
        UserSession.login(1002, StandIn.get().store().signIn(1002));
        UserSession.setUserId(1002);
        MainFrameActivity main = Screens.openMainFrame();
        ScreenText.tap(((FragmentTabBar) main.findViewById(R.id.uc)).getChildAt(3));
        ScreenText.tap(row(ScreenText.waitFor(main.findViewById(R.id.ash), "评论").get(0)));
        // The comments page is rebuilt from the intent of the started `SVFragContainerActivity`,
        // found through `Screens.started`.
        Activity comments = Robolectric.buildActivity(SVFragContainerActivity.class,
                Screens.started(SVFragContainerActivity.class)).setup().get();
        ScreenText.tap(row(ScreenText.waitFor(comments.getWindow().getDecorView(), "三分好准！").get(0)).findViewById(R.id.axo));
        // `getLongExtra` falls back to 0, so an extra that is missing, or stored under another
        // type, fails this check.
        assertEquals(3000000001L, Screens.started(SVFragContainerActivity.class).getLongExtra("KEY_KG_ID", 0));
    }

    @Test
    public void visitorsListWhoOpenedTheUsersPage() throws Exception {
        // Signed in as 1001, the test visits 1002's page first; that visit is what 1002's
        // visitors' entry should later count.
        UserSession.login(1001, StandIn.get().store().signIn(1001));
        UserSession.setUserId(1001);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AppNavigator.openMineHome(host, 1002L, "test");
        Activity page = Robolectric.buildActivity(SVFragContainerActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // The page is awaited while 1001 is still signed in, before the session switches to 1002.
        ScreenText.waitFor(page.getWindow().getDecorView(), "阿杰同学");

        UserSession.login(1002, StandIn.get().store().signIn(1002));
        UserSession.setUserId(1002);
        MainFrameActivity main = Screens.openMainFrame();
        ((FragmentTabBar) main.findViewById(R.id.uc)).getChildAt(3).performClick();
        // The entry's text carries the count of new visitors: one, from the visit above.
        row(ScreenText.waitFor(main.findViewById(R.id.ash), "新增1人访问过你").get(0)).performClick();
        Activity visitors = open(main);
        TextView visitor = ScreenText.waitFor(visitors.getWindow().getDecorView(), "林小夏").get(0);
        assertReads(visitors, visitor);
        row(visitor).performClick();
        // The visitor's page is a second container started from the visitors list, so `open` reads
        // that list's next started intent.
        ScreenText.waitFor(open(visitors).getWindow().getDecorView(), "拍下校园的每一天");
    }

    /** The words read on the dark page, as drawn. */
    private static void assertReads(Activity page, TextView words) {
        // `Screens.contrast` measures the text against the page as rendered under native graphics,
        // and it must reach at least 3.
        assertTrue(Screens.contrast(page.getWindow().getDecorView(), words) >= 3);
    }

    private static View row(View view) {
        // Walks up until the parent is a `RecyclerView`, so the result is the item view itself. If
        // a view has no such ancestor, the walk ends in an exception.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static Activity open(Activity from) {
        // Each call consumes the next intent started from `from` and fails unless it targets
        // `SVFragContainerActivity`.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(SVFragContainerActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SVFragContainerActivity.class, intent).setup().get();
    }
}
