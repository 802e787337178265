package com.zaltatro.collegeshortvideo.module.homepage.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.ScreenText;
import com.zaltatro.collegeshortvideo.Screens;
import com.zaltatro.collegeshortvideo.module.homepage.fansfollow.delegate.FansFollowAdapter;
import com.zaltatro.collegeshortvideo.module.homepage.widget.FragmentTabBar;
import com.zaltatro.collegeshortvideo.module.player.entity.OpusInfo;
import com.zaltatro.collegeshortvideo.module.player.helper.OpusHolder;
import com.zaltatro.collegeshortvideo.module.player.state.PlayerManager;
import com.zaltatro.collegeshortvideo.module.player.ui.PlayerActivity;
import com.zaltatro.collegeshortvideo.widget.HeaderFooterAdapter;
import com.zaltatro.fanxing.core.common.account.UserSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import server.FeedsApi;
import server.StandIn;
import server.Store;

/**
 * The home page's feeds on the stand-in's data: 关注 lists the followed users' videos (a cell's
 * title light on the dark page, as drawn; a tap on its cover opens the player on it), pages on as
 * the list reaches its end and refreshes when pulled down; a guest's 关注 recommends users; a user
 * who follows one of them gets 立即刷新, which lists that user's videos; the PK tab offline shows its
 * failure view, and retrying loads its cards and wishes; with none, it says so.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeFeedsTest {

    @After
    public void signOut() {
        UserSession.clear();
    }

    @Test
    public void followTabListsTheFollowedUsersVideosAndPagesOn() throws InterruptedException {
        Store store = StandIn.get().store();
        // 1001 follows 1002 (follows.json); ten more of 1002's videos, older than the data's own
        for (int i = 0; i < 10; i++) {
            JsonObject video = store.find("videos", "video_id", "504").deepCopy();
            video.addProperty("video_id", "9" + i);
            video.addProperty("video_title", "旧作" + i);
            video.addProperty("add_time", "2026-11-0" + i + " 10:00:00");
            store.list("videos").add(video);
        }
        UserSession.login(1001, store.signIn(1001));
        UserSession.setUserId(1001);
        Fragment follow = feedTab(openHome(), 2);

        TextView title = ScreenText.waitFor(follow.getView(), "未名湖的雪").get(0);
        // light on the dark page, as drawn
        assertTrue(Screens.contrast(follow.getView(), title) >= 3);
        // a tap on the card's cover opens the player on that video
        ScreenText.tap(((View) title.getParent()).findViewById(R.id.t8));
        Intent player = Screens.started(PlayerActivity.class);
        assertEquals("504", ((OpusInfo) OpusHolder.getOpusList().get(player.getIntExtra("key.position", -1))).id);
        // above the first video, the strip of users to follow leaves out 阿杰同学, whom 1001 follows
        RecyclerView list = follow.getView().findViewById(R.id.ac);
        ScreenText.settle();
        list.scrollBy(0, -list.getHeight());
        RecyclerView strip = ScreenText.list(follow.getView(), FansFollowAdapter.class);
        ScreenText.waitFor(strip, "Momo");
        // swiped to its end, it still shows Momo
        strip.scrollBy(strip.getWidth(), 0);
        ScreenText.settle();
        assertEquals(1, ScreenText.find(strip, "Momo").size());
        assertTrue(ScreenText.find(strip, "阿杰同学").isEmpty());
        // the second and third cards open the player on their videos, which it plays
        playsFromCard(follow, "球场上的三分球", "502");
        playsFromCard(follow, "旧作9", "99");
        int firstPage = list.getAdapter().getItemCount();

        list.smoothScrollBy(0, 100000);
        ScreenText.settle();
        // 1002's twelve videos, ten a page; none of 1001's own
        assertEquals(firstPage + 2, list.getAdapter().getItemCount());

        // pulling the list down, at its top, loads what came meanwhile
        JsonObject newer = store.find("videos", "video_id", "504").deepCopy();
        newer.addProperty("video_id", "99");
        newer.addProperty("video_title", "新的一天");
        newer.addProperty("add_time", "2026-12-09 09:00:00");
        store.list("videos").add(newer);
        list.scrollToPosition(0);
        ScreenText.settle();
        ScreenText.pullDown(follow.getView().findViewById(R.id.y3));
        ScreenText.waitFor(follow.getView(), "新的一天");

        // 复制链接 on two cards in turn: each copies its own video's link
        assertTrue(copiedLink(follow, "新的一天").contains("vid=99"));
        list.scrollBy(0, list.getHeight() / 2);
        assertTrue(copiedLink(follow, "未名湖的雪").contains("vid=504"));
    }

    /** The link that 复制链接 on the share sheet of the card with this title copies: the page the stand-in's short link leads to. */
    private static String copiedLink(Fragment follow, String title) throws InterruptedException {
        ClipboardManager clipboard = (ClipboardManager) follow.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(null, ""));
        ScreenText.tap(((View) ScreenText.waitFor(follow.getView(), title).get(0).getParent()).findViewById(R.id.a94));
        Dialog sheet = Screens.shownDialog(R.id.a39);
        ScreenText.tap(ScreenText.waitFor(sheet.findViewById(R.id.a39), follow.getString(R.string.a2v)).get(0));
        Screens.waitUntil(() -> clipboard.getPrimaryClip().getItemAt(0).getText().toString().startsWith("http://t.videoshare.example/s/") && !sheet.isShowing());
        String link = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        return StandIn.get().store().find("short_links", "id", link.substring(link.lastIndexOf('/') + 1)).get("url").getAsString();
    }

    @Test
    public void guestsFollowTabRecommendsUsers() {
        Fragment follow = feedTab(openHome(), 2);
        // the authors of the recommended videos, newest first, each once, below the list's header
        RecyclerView users = ScreenText.list(follow.getView(), HeaderFooterAdapter.class);
        row(users, "Momo");
        assertEquals(1 + 3, users.getAdapter().getItemCount());
    }

    @Test
    public void followingARecommendedUserOffersToRefreshTheList() {
        Store store = StandIn.get().store();
        // 1003 follows no one
        UserSession.login(1003, store.signIn(1003));
        UserSession.setUserId(1003);
        Fragment follow = feedTab(openHome(), 2);
        // the users to follow: those whose videos are recommended; 关注 on 阿杰同学's row
        ScreenText.tap(row(ScreenText.list(follow.getView(), HeaderFooterAdapter.class), "阿杰同学").findViewById(R.id.axq));
        ScreenText.settle();
        assertTrue(FeedsApi.follows(store, 1003, 1002));
        ScreenText.tap(ScreenText.waitFor(follow.getView(), "立即刷新").get(0));
        ScreenText.waitFor(follow.getView(), "未名湖的雪");
    }

    @Test
    public void pkTabOfflineShowsItsFailureAndRetryLoads() {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        Fragment pk = feedTab(openHome(), 0);
        String failed = pk.getString(R.string.fv);
        View retry = ScreenText.waitFor(pk.getView(), failed).get(0);

        shadowOf(network).setActiveNetworkInfo(online);
        ScreenText.tap(retry);
        ScreenText.waitFor(pk.getView(), "校园晨光PK");
        // below the banner's and the PKs' cards, the wishes: a video's (wishes.json) and a wish post (dailies.json)
        RecyclerView list = pk.getView().findViewById(R.id.ac);
        assertEquals(1 + 2 + 2, list.getAdapter().getItemCount());
    }

    @Test
    public void pkTabWithNothingShowsItsEmptyView() {
        Store store = StandIn.get().store();
        for (String table : new String[]{"pk", "banners", "wishes", "dailies"}) {
            while (store.list(table).size() > 0) {
                store.list(table).remove(0);
            }
        }
        Fragment pk = feedTab(openHome(), 0);
        ScreenText.waitFor(pk.getView(), "目前还没有校园活动哦!");
    }

    /** The 关注 card of the title, scrolled to and tapped on its cover: the player opens on its video and plays it; then closed. */
    private static void playsFromCard(Fragment follow, String title, String id) throws InterruptedException {
        RecyclerView list = follow.getView().findViewById(R.id.ac);
        for (int scrolls = 0; scrolls < 10 && ScreenText.find(list, title).isEmpty(); scrolls++) {
            list.scrollBy(0, list.getHeight() / 2);
            ScreenText.settle();
        }
        ScreenText.tap(((View) ScreenText.waitFor(list, title).get(0).getParent()).findViewById(R.id.t8));
        Intent intent = Screens.started(PlayerActivity.class);
        assertEquals(id, ((OpusInfo) OpusHolder.getOpusList().get(intent.getIntExtra("key.position", -1))).id);
        ShadowChoreographer.setPaused(true);
        ActivityController<PlayerActivity> player = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        Screens.waitUntil(() -> id.equals(HomePageFragment.currentTag) && PlayerManager.getInstance().getPlayer(null).isPlaying());
        player.pause().stop().destroy();
    }

    /** The row of the users to follow that shows the name, the list scrolled to it as a finger does. */
    private static View row(RecyclerView users, String name) {
        for (int scrolls = 0; scrolls < 10; scrolls++) {
            for (int i = 0; i < users.getChildCount(); i++) {
                TextView shown = users.getChildAt(i).findViewById(R.id.axr);
                if (shown != null && name.equals(shown.getText().toString())) {
                    return users.getChildAt(i);
                }
            }
            users.scrollBy(0, users.getHeight() / 2);
            ScreenText.settle();
        }
        throw new AssertionError("no row " + name);
    }

    private static Fragment openHome() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainFrameActivity.class);
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class, intent).setup().get();
        HomePageFragment home = (HomePageFragment) main.getSupportFragmentManager().getFragments().get(0);
        ScreenText.settle();
        return home.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.ub + ":0");
    }

    /** The home feed's tab (0 PK, 1 推荐, 2 关注), chosen on its tab bar. */
    private static Fragment feedTab(Fragment feed, int index) {
        ((FragmentTabBar) feed.getView().findViewById(R.id.ug)).getChildAt(index).performClick();
        ScreenText.settle();
        return feed.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.am + ":" + index);
    }
}
