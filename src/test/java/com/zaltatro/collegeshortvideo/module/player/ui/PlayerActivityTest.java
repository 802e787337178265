package com.zaltatro.collegeshortvideo.module.player.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.ScreenText;
import com.zaltatro.collegeshortvideo.Screens;
import com.zaltatro.collegeshortvideo.common.SVFragContainerActivity;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.MomentPicturesAlbumTest;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.adapter.PhotoAlbumAdapter;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.ProfileTest;
import com.zaltatro.collegeshortvideo.coremodule.login.SVMainLoginActivity;
import com.zaltatro.collegeshortvideo.module.audiocollection.adapter.OpusListAdapter;
import com.zaltatro.collegeshortvideo.module.audiocollection.ui.VideoCollectionActivity;
import com.zaltatro.collegeshortvideo.module.costarcollection.ui.CostarCollectionActivity;
import com.zaltatro.collegeshortvideo.module.homepage.moment.adapter.MomentAdapter;
import com.zaltatro.collegeshortvideo.module.homepage.ui.HomePageFragment;
import com.zaltatro.collegeshortvideo.module.homepage.ui.MainFrameActivity;
import com.zaltatro.collegeshortvideo.module.homepage.widget.FragmentTabBar;
import com.zaltatro.collegeshortvideo.module.player.dialog.CommentDialog;
import com.zaltatro.collegeshortvideo.module.player.state.PlayerCache;
import com.zaltatro.collegeshortvideo.module.player.state.PlayerManager;
import com.zaltatro.collegeshortvideo.module.topic.adapter.OpusAdapter;
import com.zaltatro.collegeshortvideo.module.topic.ui.TopicActivity;
import com.zaltatro.collegeshortvideo.module.wish.SendWishTipFragment;
import com.zaltatro.dormemex.core.shortvideo.SVGiftParticleFragment;
import com.zaltatro.fanxing.common.filemanager.DownloadService;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.modul.photo.ui.PhotoListActivityTest;
import com.zaltatro.fanxing.core.modul.photo.ui.PhotoSelectActivity;
import com.zaltatro.fanxing.core.player.PlayerWrapper;
import com.zaltatro.fanxing.core.widget.swipetoloadlayout.SwipeToLoadLayout;
import com.zaltatro.fanxing.modul.setting.ui.DKUserReportActivity;
import com.zaltatro.fanxing.shortvideo.player.widget.VerticalViewPager;
import com.zaltatro.shortvideoapp.module.colloge.CollegeVideoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import server.FeedsApi;
import server.StandIn;

/**
 * The player as the app opens it from the start: the main frame's 推荐 tab, whose first video cell
 * plays in the list when tapped, and a tap on the playing video opens PlayerActivity; on the host's
 * stand-ins of libGDX, GL and the video engine, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    private ActivityController<PlayerActivity> playerPage;

    /** The display draws its frames as time passes: the music note's endless animation waits for them. */
    @Before
    public void framesAsTimePasses() {
        ShadowChoreographer.setPaused(true);
    }

    /** The main frame's 推荐 tab: its first video cell tapped plays there; a tap on the video opens the player. */
    private PlayerActivity openFromRecommendFeed() throws InterruptedException {
        ActivityController<MainFrameActivity> frame = Screens.mainFrame();
        MainFrameActivity main = frame.get();
        HomePageFragment home = (HomePageFragment) main.getSupportFragmentManager().getFragments().get(0);
        Fragment feed = home.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.ub + ":0");
        ((FragmentTabBar) feed.getView().findViewById(R.id.ug)).getChildAt(1).performClick();
        View moments = feed.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.am + ":1").getView();
        // the page's loads back: its rows' answer asks for the topics, whose row comes last (a later rec-user card is dropped)
        waitFor(() -> ((MomentAdapter) ScreenText.list(moments, MomentAdapter.class).getAdapter()).hasContent());
        View video = playFirstVideoCell(moments);
        ScreenText.tap(video);
        frame.pause();
        playerPage = Robolectric.buildActivity(PlayerActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        // the newest recommended video of the data
        waitFor(() -> player().isPlaying() && "503".equals(HomePageFragment.currentTag));
        return playerPage.get();
    }

    /** Scrolls the moment list under root to its first video cell and taps it: the video that plays there. */
    private static View playFirstVideoCell(View root) throws InterruptedException {
        RecyclerView list = ScreenText.list(root, MomentAdapter.class);
        View found = null;
        for (int scrolls = 0; found == null && scrolls < 200; scrolls++) {
            for (int i = 0; i < list.getChildCount() && found == null; i++) {
                View cell = list.getChildAt(i).findViewById(R.id.mc);
                found = cell != null && cell.isShown() ? cell : null;
            }
            if (found == null) {
                list.scrollBy(0, list.getHeight() / 2);
                pause(100);
                Thread.sleep(20);
            }
        }
        View cell = found;
        ScreenText.tap(cell);
        waitFor(() -> player().isPlaying() && cell.findViewById(R.id.video_player) != null);
        return cell.findViewById(R.id.video_player);
    }

    /**
     * Waits for the app's background work: each step moves the clock 100 ms and gives the real
     * threads (the HTTP answers, the host's video engine opening a video) as long, as a phone's
     * clock and network run at one pace; 10 s in all.
     */
    static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The clock moves on in steps, as a phone's runs what falls due on the way. */
    private static void pause(long millis) {
        for (long step = 0; step < millis; step += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static PlayerWrapper player() {
        return PlayerManager.getInstance().getPlayer(null);
    }

    /** The page on screen: the player page of the cache's current video. */
    private static View page(PlayerActivity activity) {
        Fragment page = find(activity.getSupportFragmentManager(), activity.getFacade().getService(PlayerCache.class).getCurrentIndex());
        assertTrue(page != null);
        return page.getView();
    }

    private static Fragment find(FragmentManager manager, int index) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof PlayerFragment && fragment.getArguments().getInt("video.fragment.index") == index) {
                return fragment;
            }
            Fragment child = fragment == null || !fragment.isAdded() ? null : find(fragment.getChildFragmentManager(), index);
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    private static void signIn(long user) {
        UserSession.login(user, StandIn.get().store().signIn(user));
        UserSession.setUserId(user);
    }

    @After
    public void signOut() {
        UserSession.clear();
    }

    /** On a phone's height, where the author's page shows its list under its header. */
    @Test
    @Config(qualifiers = "h640dp")
    public void playsTheTappedVideoToItsEndThenReplaysAndSwipesOn() throws Exception {
        // 林小夏 has two pictures in her 相册, 阿杰同学 none
        for (int id = 1; id <= 2; id++) {
            StandIn.get().store().list("photos").add(JsonParser.parseString("{\"id\": " + id + ", \"userid\": 1001, \"file\": \"cover" + id + ".png\", \"time\": 176500000" + id + "}"));
        }
        PlayerActivity activity = openFromRecommendFeed();
        PlayerCache cache = activity.getFacade().getService(PlayerCache.class);
        assertEquals(2000, player().getDuration());
        long start = player().getCurrentPosition();
        pause(1000);
        assertEquals(start + 1000, player().getCurrentPosition());
        assertEquals(View.GONE, page(activity).findViewById(R.id.ag4).getVisibility());

        // the end: the page opens the video again from its start
        pause(1000);
        waitFor(() -> player().isPlaying() && cache.getOpusInfo(0).getReplayCount() == 2);
        assertTrue(player().getCurrentPosition() < 1000);

        // swiped up, the next page: the recommended videos that the player loaded after it, three in all
        VerticalViewPager videos = activity.findViewById(R.id.b1q);
        swipe(activity, 0, -0.6f);
        waitFor(() -> Screens.draw(activity) != null && "502".equals(HomePageFragment.currentTag) && player().isPlaying() && videos.getAdapter().getCount() == 3);
        assertEquals("@阿杰同学", ((TextView) page(activity).findViewById(R.id.ahr)).getText().toString());
        // the page swiped out of view stops, and its song's cover stops turning
        View album = find(activity.getSupportFragmentManager(), 0).getView().findViewById(R.id.agx);
        float angle = album.getRotation();
        pause(500);
        assertEquals(angle, album.getRotation(), 0);
        // its PK line: 502 leads its PK with 35 votes (videos.json)
        waitFor(() -> "排名:1 票数:35".equals(((TextView) page(activity).findViewById(R.id.g_)).getText() + " "
                + ((TextView) page(activity).findViewById(R.id.ga)).getText()));
        // swiped from right to left, the second of three shows its author's page; swiped back, the video
        showsItsAuthorsPage(activity, "阿杰同学");
        // swiped up again, the last video plays, and a swipe to the left shows its author
        swipe(activity, 0, -0.6f);
        waitFor(() -> Screens.draw(activity) != null && "501".equals(HomePageFragment.currentTag) && player().isPlaying() && videos.getCurrentItem() == 2);
        assertEquals(3, videos.getAdapter().getCount());
        showsItsAuthorsPage(activity, "林小夏");
        // swiped down, the one before plays again
        swipe(activity, 0, 0.6f);
        waitFor(() -> Screens.draw(activity) != null && "502".equals(HomePageFragment.currentTag) && player().isPlaying() && videos.getCurrentItem() == 1);
        // and its author's page lists that author's 动态 again
        showsItsAuthorsPage(activity, "阿杰同学");
    }

    /** In 推荐's list, a video whose file can't be had stops after its tries; the next one tapped gets tries of its own. */
    @Test
    public void aVideoThatFailsToOpenLeavesTheNextOneItsTries() throws Exception {
        // the newest two recommended videos: 503's file is gone, 502's comes only after its first try
        StandIn.get().store().find("videos", "video_id", "503").addProperty("file", "gone.mp4");
        StandIn.get().store().find("videos", "video_id", "502").addProperty("file", "late.mp4");
        MainFrameActivity main = Screens.mainFrame().get();
        HomePageFragment home = (HomePageFragment) main.getSupportFragmentManager().getFragments().get(0);
        Fragment feed = home.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.ub + ":0");
        ((FragmentTabBar) feed.getView().findViewById(R.id.ug)).getChildAt(1).performClick();
        RecyclerView list = ScreenText.list(feed.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.am + ":1").getView(), MomentAdapter.class);
        waitFor(() -> ((MomentAdapter) list.getAdapter()).hasContent());
        View gone = videoCellAfter(list, -1);
        ScreenText.tap(gone);
        for (int step = 0; step < 20; step++) {
            pause(100);
            Thread.sleep(100);
        }
        assertTrue(!player().isPlaying());
        View late = videoCellAfter(list, list.getChildAdapterPosition(list.findContainingItemView(gone)));
        ScreenText.tap(late);
        // its first try on its way (the engine opening) fails, its report waiting on the main thread; then its file comes
        for (int step = 0; step < 100 && player().getPlayState() != 1; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        Thread.sleep(1000);
        StandIn.get().store().keepAs("late.mp4", Files.readAllBytes(new File("stubs/server/data/files/video2.mp4").toPath()));
        waitFor(() -> player().isPlaying() && late.findViewById(R.id.video_player) != null);
    }

    /** The list scrolled to its first shown video cell below the row at position after. */
    private static View videoCellAfter(RecyclerView list, int after) {
        for (int scrolls = 0; scrolls < 200; scrolls++) {
            for (int i = 0; i < list.getChildCount(); i++) {
                View cell = list.getChildAt(i).findViewById(R.id.mc);
                if (cell != null && cell.isShown() && list.getChildAdapterPosition(list.getChildAt(i)) > after) {
                    return cell;
                }
            }
            list.scrollBy(0, list.getHeight() / 2);
            pause(100);
        }
        throw new AssertionError("no video cell below row " + after);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anAuthorWhoseOnlyVideoWasDeletedHasAPageThatSaysSo() throws Exception {
        PlayerActivity activity = openFromRecommendFeed();
        VerticalViewPager videos = activity.findViewById(R.id.b1q);
        swipe(activity, 0, -0.6f);
        waitFor(() -> Screens.draw(activity) != null && "502".equals(HomePageFragment.currentTag) && videos.getAdapter().getCount() == 3);
        swipe(activity, 0, -0.6f);
        waitFor(() -> Screens.draw(activity) != null && "501".equals(HomePageFragment.currentTag) && videos.getCurrentItem() == 2);
        // 林小夏's only video, the one that plays, deleted meanwhile: swiped to the left, her page has no 动态
        StandIn.get().store().list("videos").remove(StandIn.get().store().find("videos", "video_id", "501"));
        swipe(activity, -0.7f, 0);
        ViewPager pages = activity.findViewById(R.id.b1k);
        waitFor(() -> Screens.draw(activity) != null && pages.getCurrentItem() == 1 && pages.getScrollX() == pages.getWidth() && "林小夏".equals(((TextView) pages.findViewById(R.id.ay9)).getText().toString()));
        ProfileTest.emptyRow(pages, "Ta还没有动态哦");
    }

    /** A swipe from right to left shows the author's page with the author's name and 动态, and folded, in its title bar, and its 相册; one back shows the video again. */
    private static void showsItsAuthorsPage(PlayerActivity activity, String name) {
        ViewPager pages = activity.findViewById(R.id.b1k);
        swipe(activity, -0.7f, 0);
        TextView author = pages.findViewById(R.id.ay9);
        waitFor(() -> Screens.draw(activity) != null && pages.getCurrentItem() == 1 && pages.getScrollX() == pages.getWidth() && author.isShown() && name.equals(author.getText().toString()));
        // each 动态 row shown is one of the author's own
        waitFor(() -> Screens.draw(activity) != null && rowsOf(pages, name) > 0);
        // the first time, a finger slides the list up until the header folds into the title bar; the page stays folded after,
        // its title bar naming the author whose page shows (the list at rest, the finger swipes back)
        if (pages.findViewById(R.id.i4).getScrollY() == 0) {
            ScreenText.drag(activity.getWindow().getDecorView(), pages.getWidth() / 2f, pages.getHeight() * 0.8f, 0, -pages.getHeight() * 0.6f);
        }
        TextView title = pages.findViewById(R.id.xw);
        RecyclerView rows = ScreenText.list(pages, MomentAdapter.class);
        waitFor(() -> Screens.draw(activity) != null && rows.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && title.isShown() && title.getAlpha() > 0 && name.equals(title.getText().toString()));
        // its 相册 tapped, the grid shows the author's pictures as the stand-in lists them, or with none its empty grid
        SmartTabLayout tabs = pages.findViewById(R.id.aj);
        ScreenText.tap(tabs.getTabAt(1));
        RecyclerView album = ScreenText.list(pages, PhotoAlbumAdapter.class);
        waitFor(() -> Screens.draw(activity) != null && Screens.rect(album).left == 0);
        List<Integer> listed = new ArrayList<>();
        MomentPicturesAlbumTest.listed(StandIn.get().store().find("users", "nickname", name).get("userid").getAsLong())
                .forEach(picture -> listed.add(picture.getAsJsonObject().get("photo_id").getAsInt()));
        waitFor(() -> Screens.draw(activity) != null && Screens.inView(album.getChildAt(0)) && (listed.isEmpty()
                ? !ScreenText.find(album, "Ta还没有照片哦").isEmpty()
                : album.getChildCount() == listed.size() && listed.equals(((PhotoAlbumAdapter) album.getAdapter()).getDataList().stream()
                        .map(picture -> picture.id).collect(Collectors.toList()))));
        ScreenText.tap(tabs.getTabAt(0));
        waitFor(() -> Screens.draw(activity) != null && pages.findViewById(R.id.sv_view_pager).getScrollX() == 0);
        swipe(activity, 0.7f, 0);
        waitFor(() -> Screens.draw(activity) != null && pages.getCurrentItem() == 0 && pages.getScrollX() == 0);
    }

    /** The shown 动态 rows under the view that name the author, or -1 when one names another. */
    private static int rowsOf(View view, String name) {
        if (!view.isShown()) {
            return 0;
        }
        if (view.getId() == R.id.m2) {
            return name.equals(((TextView) view).getText().toString()) ? 1 : -1;
        }
        int rows = 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount() && rows >= 0; i++) {
            int found = rowsOf(((ViewGroup) view).getChildAt(i), name);
            rows = found < 0 ? -1 : rows + found;
        }
        return rows;
    }

    /** A finger laid on the player, away from the side it slides to, and slid by these parts of its width and height, as the window hands its touches down. */
    private static void swipe(PlayerActivity activity, float across, float down) {
        View pages = activity.findViewById(R.id.b1k);
        float x = pages.getWidth() * (across < 0 ? 0.85f : 0.15f);
        float y = pages.getHeight() * (down < 0 ? 0.75f : down > 0 ? 0.25f : 0.5f);
        ScreenText.drag(activity.getWindow().getDecorView(), x, y, pages.getWidth() * across, pages.getHeight() * down);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void thePageShowsItsSongItsControlsAndAPkWorksRowInView() throws Exception {
        PlayerActivity activity = openFromRecommendFeed();
        View page = page(activity);
        assertEquals(new Rect(0, 0, activity.getWindow().getDecorView().getWidth(), activity.getWindow().getDecorView().getHeight()), Screens.rect(page));
        // the song's name
        waitFor(() -> Screens.inView(page.findViewById(R.id.agw)));
        // a guest's like control; each count under its control: 评论's, then 分享's
        assertTrue(Screens.inView(page.findViewById(R.id.agh)) && ((ImageView) page.findViewById(R.id.agh)).getDrawable() != null);
        int[] ids = {R.id.agj, R.id.agl, R.id.agm, R.id.agn};
        for (int i = 1; i < ids.length; i++) {
            assertTrue(Screens.rect(page.findViewById(ids[i])).top >= Screens.rect(page.findViewById(ids[i - 1])).bottom);
        }
        // 说点什么… asks a guest to sign in
        ScreenText.tap(ScreenText.waitFor(page, "说点什么").get(0));
        assertEquals(SVMainLoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // a PK work: its row keeps clear of the right column
        ((VerticalViewPager) activity.findViewById(R.id.b1q)).setCurrentItem(1);
        waitFor(() -> "502".equals(HomePageFragment.currentTag) && page(activity).findViewById(R.id.g8).isShown());
        View pk = page(activity);
        // the display draws the frames that scroll the pager to it
        waitFor(() -> Screens.draw(activity) != null && Screens.inView(pk.findViewById(R.id.gb)));
        for (int id : new int[] {R.id.age, R.id.agf, R.id.agh}) {
            assertTrue(Screens.inView(pk.findViewById(id)) && !Rect.intersects(Screens.rect(pk.findViewById(R.id.g8)), Screens.rect(pk.findViewById(id))));
        }
    }

    /** The colour that a comment row's like icon shows, as drawn. */
    private static int likeColour(View row) {
        ImageView icon = row.findViewById(R.id.amd);
        return Screens.draw(icon).getPixel(icon.getWidth() / 2, icon.getHeight() / 2);
    }

    @Test
    public void theLikeAnimationStartsOverThePlayer() throws Exception {
        PlayerActivity activity = openFromRecommendFeed();
        Fragment like = activity.getSupportFragmentManager().findFragmentByTag("SV_LIKE_ANIM_FRAGMENT");
        assertTrue(like instanceof SVGiftParticleFragment && like.isAdded());
        ViewGroup container = activity.findViewById(R.id.b1o);
        assertEquals(View.VISIBLE, container.getVisibility());
        // libGDX's surface lies over the video; the host's renderer draws nothing into it
        assertTrue(like.getView().getParent() == container && ((ViewGroup) like.getView()).getChildCount() == 1);
    }

    @Test
    public void likeAsksAGuestToSignInThenCountsAndUndoes() throws Exception {
        PlayerActivity activity = openFromRecommendFeed();
        page(activity).findViewById(R.id.agh).performClick();
        assertEquals(SVMainLoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        signIn(1002L);
        pause(1000);
        page(activity).findViewById(R.id.agh).performClick();
        TextView count = page(activity).findViewById(R.id.agi);
        assertEquals("9", count.getText().toString());
        waitFor(() -> StandIn.get().store().where("likes", "video_id", "503").size() == 1);
        assertEquals(1002L, StandIn.get().store().where("likes", "video_id", "503").get(0).get("userid").getAsLong());

        pause(1000);
        page(activity).findViewById(R.id.agh).performClick();
        assertEquals("8", count.getText().toString());
        waitFor(() -> StandIn.get().store().where("likes", "video_id", "503").isEmpty());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void commentsListPostReplyLikeAndDeleteOnTheStandIn() throws Exception {
        // 1002, who is not the author of 503 (1003)
        signIn(1002L);
        PlayerActivity activity = openFromRecommendFeed();
        page(activity).findViewById(R.id.agj).performClick();
        pause(500);
        Dialog list = ShadowDialog.getLatestDialog();
        assertTrue(list instanceof CommentDialog && list.isShowing());
        // none yet: the count's title and the empty text read on the list
        View listWindow = list.getWindow().getDecorView();
        ScreenText.waitFor(listWindow, "条评论");
        assertTrue(Screens.contrast(listWindow, ScreenText.waitFor(listWindow, "还没有评论").get(0)) >= 3);

        list.findViewById(R.id.am8).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        pause(1000);
        // a plain comment's box holds no reply block
        assertTrue(!input.findViewById(R.id.avm).isShown());
        ScreenText.tap(ScreenText.waitFor(input.getWindow().getDecorView(), "发送").get(0));
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        assertTrue(StandIn.get().store().list("comments").isEmpty());

        ((EditText) input.findViewById(R.id.am3)).setText("跳得真好");
        pause(1000);
        input.findViewById(R.id.am4).performClick();
        waitFor(() -> rows(list).getCount() == 1);
        JsonObject comment = StandIn.get().store().find("comments", "video_id", "503");
        assertEquals("跳得真好", comment.get("content").getAsString());
        assertEquals(1002L, comment.get("userid").getAsLong());

        // a reply to it, from its row
        pause(1000);
        row(list, 0).performClick();
        input = ShadowDialog.getLatestDialog();
        // the reply's box shows the comment replied to, readable
        pause(1000);
        assertTrue(Screens.inView(input.findViewById(R.id.avl)) && Screens.inView(input.findViewById(R.id.avm)));
        assertTrue(Screens.contrast(input.getWindow().getDecorView(), ScreenText.waitFor(input.getWindow().getDecorView(), "跳得真好").get(0)) >= 3);
        ((EditText) input.findViewById(R.id.am3)).setText("同感");
        pause(1000);
        input.findViewById(R.id.am4).performClick();
        waitFor(() -> rows(list).getCount() == 2);
        JsonObject reply = StandIn.get().store().list("comments").get(1).getAsJsonObject();
        assertEquals(comment.get("id").getAsString(), reply.get("pid").getAsString());
        assertEquals("同感//@阿杰同学:跳得真好", reply.get("content").getAsString());
        // its row, on top, quotes the comment by its writer's name, with no author's mark
        View quote = row(list, 0).findViewById(R.id.amg);
        assertTrue(quote.isShown() && ScreenText.find(quote, "阿杰同学").size() == 1 && ScreenText.find(quote, "作者").isEmpty());
        // both rows' name, words, time and 回复 read on the sheet, laid out as the display lays it out
        ListView shown = rows(list);
        shown.requestLayout();
        for (int i = 0; i < 2; i++) {
            for (int id : new int[] {R.id.ada, R.id.amc, R.id.amf, R.id.adb}) {
                assertTrue(Screens.contrast(listWindow, (TextView) shown.getChildAt(i).findViewById(id)) >= 3);
            }
        }

        // the comment's like: its icon takes a colour of its own
        pause(1000);
        int unliked = likeColour(row(list, 1));
        row(list, 1).findViewById(R.id.amb).performClick();
        waitFor(() -> StandIn.get().store().where("comment_likes", "comment_id", comment.get("id").getAsString()).size() == 1
                && likeColour(row(list, 1)) != unliked);
        int liked = likeColour(row(list, 1));
        assertTrue(Color.alpha(unliked) == 255 && Math.abs(Color.red(liked) - Color.red(unliked)) + Math.abs(Color.green(liked) - Color.green(unliked))
                + Math.abs(Color.blue(liked) - Color.blue(unliked)) > 100);

        row(list, 1).performLongClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) menu.getContentView().findViewById(R.id.aec)).getChildAt(0).performClick();
        waitFor(() -> rows(list).getCount() == 1);
        assertEquals(1, StandIn.get().store().list("comments").size());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aFullPageOfCommentsEndsItsLoadMoreWhenNoMoreCome() throws Exception {
        // 503 has 20 comments, one full page: the list's end asks for a second page, which comes back empty
        for (int i = 1; i <= 20; i++) {
            StandIn.get().store().list("comments").add(JsonParser.parseString("{\"id\": \"" + (900 + i) + "\", \"video_id\": \"503\", \"userid\": 1001,"
                    + " \"content\": \"第" + i + "条\", \"addtime\": \"2026-12-05 10:00:00\", \"status\": 1, \"pid\": 0, \"pcontent\": \"\", \"puser\": \"\", \"puser_id\": \"\"}"));
        }
        PlayerActivity activity = openFromRecommendFeed();
        page(activity).findViewById(R.id.agj).performClick();
        pause(500);
        Dialog list = ShadowDialog.getLatestDialog();
        waitFor(() -> rows(list).getCount() == 20);
        SwipeToLoadLayout more = list.findViewById(R.id.y3);
        // a finger scrolls the list to its end, then up and to its end again: each load more ends, the 20 rows stay
        ListView rows = rows(list);
        for (float dy : new float[] {-0.6f, 0.6f, -0.6f}) {
            for (int drags = 0; drags < 10 && (dy < 0 ? rows.getLastVisiblePosition() != 19 : rows.getFirstVisiblePosition() != 0); drags++) {
                ScreenText.drag(rows, rows.getWidth() / 2f, rows.getHeight() * (dy < 0 ? 0.8f : 0.2f), 0, rows.getHeight() * dy);
                pause(500);
            }
            pause(1000);
            waitFor(() -> !more.isLoadingMore());
        }
        assertEquals(20, rows.getCount());
    }

    @Test
    public void followsTheAuthorOpensTheirPageAndCopiesTheShareLink() throws Exception {
        signIn(1001L);
        PlayerActivity activity = openFromRecommendFeed();
        View follow = page(activity).findViewById(R.id.agf);
        waitFor(() -> follow.getVisibility() == View.VISIBLE);
        follow.performClick();
        waitFor(() -> FeedsApi.follows(StandIn.get().store(), 1001L, 1003L));
        waitFor(() -> follow.getVisibility() == View.INVISIBLE);

        pause(2000);
        page(activity).findViewById(R.id.agd).performClick();
        Intent author = shadowOf(activity).getNextStartedActivity();
        assertEquals(SVFragContainerActivity.class.getName(), author.getComponent().getClassName());

        Dialog sheet = shareSheet(activity);
        channel(sheet, activity.getString(R.string.a2v)).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading != sheet && loading.isShowing());
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        waitFor(() -> clipboard.hasPrimaryClip() && clipboard.getPrimaryClip().getItemAt(0).getText().toString().startsWith("http://t.videoshare.example/s/"));
        waitFor(() -> StandIn.get().store().where("forwards", "video_id", "503").size() == 1);
        // the link handled, 正在加载... and the sheet close; so too after a share target's
        waitFor(() -> !loading.isShowing() && !sheet.isShowing());
        Dialog again = shareSheet(activity);
        channel(again, activity.getString(R.string.a2x)).performClick();
        Dialog loadingAgain = ShadowDialog.getLatestDialog();
        assertTrue(loadingAgain != again && loadingAgain.isShowing());
        waitFor(() -> !loadingAgain.isShowing() && !again.isShowing());
    }

    @Test
    public void theShareSheetSavesTheVideoThroughTheDownloadService() throws Exception {
        PlayerActivity activity = openFromRecommendFeed();
        channel(shareSheet(activity), activity.getString(R.string.a2w)).performClick();
        // the phone runs the service that the save starts; the player shows the save's end
        Application app = RuntimeEnvironment.getApplication();
        TextView status = activity.findViewById(R.id.b1y);
        waitFor(() -> {
            Intent start = shadowOf(app).getNextStartedService();
            if (start != null && DownloadService.class.getName().equals(start.getComponent().getClassName())) {
                Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
            }
            return activity.getString(R.string.ac2).equals(status.getText().toString());
        });
        // and hands the file to the gallery
        waitFor(() -> !shadowOf(app).getBroadcastIntents().isEmpty()
                && Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction()));
        File saved = new File(shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getData().getPath());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "shortvideo/Camera"), saved.getParentFile());
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/files/video3.mp4").toPath()), Files.readAllBytes(saved.toPath()));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void reportsTheVideoFromTheShareSheet() throws Exception {
        signIn(1002L);
        PlayerActivity activity = openFromRecommendFeed();
        Dialog sheet = shareSheet(activity);
        // every target's icon and name within the screen's width
        ViewGroup channels = sheet.findViewById(R.id.a39);
        for (int i = 0; i < channels.getChildCount(); i++) {
            assertTrue(Screens.inView(channels.getChildAt(i).findViewById(R.id.y6)));
            assertTrue(Screens.inView(channels.getChildAt(i).findViewById(R.id.y7)));
        }
        // the target that opens the report page reads 举报, as the link under the targets does
        ScreenText.tap(channel(sheet, "举报"));
        Screens.started(DKUserReportActivity.class);
        sheet = shareSheet(activity);
        ScreenText.tap(ScreenText.waitFor(sheet.findViewById(R.id.aj_), "举报").get(0));
        DKUserReportActivity report = Robolectric.buildActivity(DKUserReportActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        pause(100);
        assertEquals("举报", report.getTopBar().getTitleTextView().getText().toString());
        ((EditText) report.findViewById(R.id.tj)).setText("盗用了我的视频");
        RecyclerView types = report.findViewById(R.id.v7);
        types.measure(0, 0);
        types.layout(0, 0, 1080, 600);
        types.getChildAt(4).performClick();
        // the picture cell under 0/4 shows whole as the page opens; a tap picks a picture of the phone
        RecyclerView pictures = report.findViewById(R.id.tn);
        assertTrue(Screens.inView(pictures.getChildAt(0)));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PhotoListActivityTest.phonePicture(240, 200);
        ScreenText.tap(pictures.getChildAt(0));
        ShadowActivity.IntentForResult pick = shadowOf(report).getNextStartedActivityForResult();
        PhotoSelectActivity picker = Robolectric.buildActivity(PhotoSelectActivity.class, pick.intent).setup().get();
        PhotoListActivityTest.tapPhoto(picker);
        shadowOf(report).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        waitFor(() -> "1".equals(((TextView) report.findViewById(R.id.to)).getText().toString()));
        report.findViewById(R.id.ts).performClick();
        waitFor(() -> StandIn.get().store().find("reports", "video_id", "503") != null);
        JsonObject kept = StandIn.get().store().find("reports", "video_id", "503");
        assertEquals("1002", kept.get("kugou_id").getAsString());
        assertEquals("盗用了我的视频", kept.get("content").getAsString());
        // with the picture, which reached the stand-in
        String picture = kept.get("imgs").getAsString();
        assertTrue(picture, StandIn.get().store().uploaded(picture.substring(picture.lastIndexOf('/') + 1)) != null);
    }

    @Test
    public void theSchoolPageOpensFromThePlayerAndPlaysItsVideos() throws Exception {
        PlayerActivity activity = openFromRecommendFeed();
        TextView school = page(activity).findViewById(R.id.aht);
        pause(1000);
        assertTrue(school.isShown());
        school.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CollegeVideoActivity.class.getName(), intent.getComponent().getClassName());
        playerPage.pause();
        CollegeVideoActivity page = Robolectric.buildActivity(CollegeVideoActivity.class, intent).setup().get();
        ScreenText.waitFor(page.getWindow().getDecorView(), school.getText().toString());

        playFirstVideoCell(page.getWindow().getDecorView());
        // at its end the list plays it again from its start
        pause(2000);
        waitFor(() -> player().isPlaying() && player().getCurrentPosition() < 1000);
        // its back icon goes back
        ScreenText.tap(page.findViewById(R.id.xu));
        assertTrue(page.isFinishing());
    }

    /** The page that a control of the player (from 推荐) opens, the player paused under it. */
    private <T extends Activity> T openFromPlayer(int control, Class<T> screen) throws Exception {
        PlayerActivity activity = openFromRecommendFeed();
        pause(1000);
        page(activity).findViewById(control).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        playerPage.pause();
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theSongsPageOpensFromThePlayerWithEachLikeCountOnItsCover() throws Exception {
        VideoCollectionActivity song = openFromPlayer(R.id.ags, VideoCollectionActivity.class);
        View screen = song.getWindow().getDecorView();
        RecyclerView cells = ScreenText.list(screen, OpusListAdapter.class);
        // 503 and 501, made with the song (videos.json): each count on the foot of its cover, reading as drawn
        assertEquals(2, cells.getChildCount());
        for (int i = 0; i < cells.getChildCount(); i++) {
            TextView count = cells.getChildAt(i).findViewById(R.id.a9i);
            assertTrue(Screens.inView(count) && Screens.contrast(screen, count) >= 3);
            assertTrue(Screens.rect(cells.getChildAt(i).findViewById(R.id.a9f)).contains(Screens.rect(count)));
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theTopicsPageOpensFromThePlayerWithEachCoverFillingItsCell() throws Exception {
        TopicActivity topic = openFromPlayer(R.id.ahp, TopicActivity.class);
        RecyclerView cells = ScreenText.list(topic.getWindow().getDecorView(), OpusAdapter.class);
        assertEquals(2, cells.getChildCount());
        // a cover is the cell's size, its frame aside
        int frame = 2 * Math.round(topic.getResources().getDisplayMetrics().density);
        for (int i = 0; i < cells.getChildCount(); i++) {
            View cover = cells.getChildAt(i).findViewById(R.id.qt);
            assertTrue(cover.isShown() && cover.getWidth() >= cells.getChildAt(i).getWidth() - frame
                    && cover.getHeight() >= cells.getChildAt(i).getHeight() - frame);
        }
    }

    @Test
    public void theCostarEntryOpensTheVideosMadeWithIt() throws Exception {
        PlayerActivity activity = openFromRecommendFeed();
        // 501, two pages on, is the one that 503 was made with (videos.json)
        ((VerticalViewPager) activity.findViewById(R.id.b1q)).setCurrentItem(2);
        waitFor(() -> "501".equals(HomePageFragment.currentTag) && page(activity).findViewById(R.id.agu).isShown());
        assertEquals("1人合演", ((TextView) page(activity).findViewById(R.id.agv)).getText().toString());
        page(activity).findViewById(R.id.agu).performClick();
        Intent costars = shadowOf(activity).getNextStartedActivity();
        assertEquals(CostarCollectionActivity.class.getName(), costars.getComponent().getClassName());
        assertEquals("501", costars.getStringExtra("key.audio.id"));
    }

    @Test
    public void aWishCardSlidesOutAndItsActionOpensANote() throws Exception {
        signIn(1001L);
        PlayerActivity activity = openFromRecommendFeed();
        // 502 carries 1002's wish (wishes.json): its card lies folded to its first 32 dp, its icon playing
        ((VerticalViewPager) activity.findViewById(R.id.b1q)).setCurrentItem(1);
        waitFor(() -> "502".equals(HomePageFragment.currentTag) && page(activity).findViewById(R.id.ahc).isShown());
        View page = page(activity);
        ImageView icon = page.findViewById(R.id.ahc);
        // the display draws the frames that scroll the pager to it
        waitFor(() -> Screens.draw(activity) != null && Screens.inView(icon));
        assertEquals(32 * activity.getResources().getDisplayMetrics().density, ((ViewGroup) page.findViewById(R.id.ah9)).getChildAt(0).getWidth(), 1);
        assertTrue(((AnimationDrawable) icon.getDrawable()).isRunning());
        assertTrue(!page.findViewById(R.id.ahb).isShown());

        // a finger slides it out: the reward and the action show, and the action opens a note
        slide(activity, icon, 150);
        TextView action = page.findViewById(R.id.ahb);
        assertTrue(Screens.inView(page.findViewById(R.id.aha)) && Screens.inView(action));
        assertEquals("报答：请喝奶茶", ((TextView) page.findViewById(R.id.aha)).getText().toString());
        assertEquals("报名", action.getText().toString());
        ScreenText.tap(action);
        Intent note = shadowOf(activity).getNextStartedActivity();
        assertEquals(SendWishTipFragment.class.getName(), note.getStringExtra("KEY_FRAG_CLASS"));
        assertEquals("小纸条", note.getStringExtra("KEY_FRAG_TITLE"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aVoteSlidesOutAndATapOnAChoiceVotes() throws Exception {
        // 501 carries 1001's two-choice vote, for which two others chose 去操场
        StandIn.get().store().list("wishes").add(JsonParser.parseString("{\"media_id\": \"501\", \"media_type\": \"1\", \"userid\": 1001,"
                + " \"label_id\": \"2\", \"label_type\": 2, \"wish_title\": \"周末去哪儿\", \"choice\": [\"去图书馆\", \"去操场\"]}"));
        for (long user : new long[]{1003, 1004}) {
            StandIn.get().store().list("wish_votes").add(JsonParser.parseString("{\"media_id\": \"501\", \"userid\": " + user + ", \"index\": 1}"));
        }
        signIn(1002L);
        PlayerActivity activity = openFromRecommendFeed();
        // 503 has no wish: neither the card nor the vote shows
        assertTrue(!page(activity).findViewById(R.id.ah9).isShown() && !page(activity).findViewById(R.id.ahd).isShown());
        ((VerticalViewPager) activity.findViewById(R.id.b1q)).setCurrentItem(2);
        waitFor(() -> "501".equals(HomePageFragment.currentTag) && page(activity).findViewById(R.id.ahk).isShown());
        View page = page(activity);
        ImageView icon = page.findViewById(R.id.ahk);
        waitFor(() -> Screens.draw(activity) != null && Screens.inView(icon));
        assertTrue(((AnimationDrawable) icon.getDrawable()).isRunning());
        TextView left = page.findViewById(R.id.ahf);
        assertTrue(!Screens.inView(left));

        // slid out, both choices show; a tap on the first's title votes for it
        slide(activity, icon, 150);
        Screens.draw(activity);
        assertTrue(Screens.inView(left) && Screens.inView(page.findViewById(R.id.ahi)));
        assertEquals("去操场", ((TextView) page.findViewById(R.id.ahi)).getText().toString());
        slide(activity, left, 0);
        waitFor(() -> Screens.draw(activity) != null && page.findViewById(R.id.ahj).isShown());
        assertEquals(0, StandIn.get().store().find("wish_votes", "userid", 1002).get("index").getAsInt());
        // both percentages read whole, on one line each
        TextView[] percents = {page.findViewById(R.id.ahg), page.findViewById(R.id.ahj)};
        assertEquals("33.3% 66.7%", percents[0].getText() + " " + percents[1].getText());
        for (TextView text : percents) {
            assertTrue(Screens.inView(text) && text.getLineCount() == 1 && Screens.contrast(activity.getWindow().getDecorView(), text) >= 3);
        }
    }

    /** A finger laid on the view and slid right by dx pixels, as the window hands its touches down. */
    private static void slide(PlayerActivity activity, View view, int dx) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        ScreenText.drag(activity.getWindow().getDecorView(), at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, dx, 0);
        pause(100);
    }

    /** The player page's share sheet, opened a while after the last tap. */
    private static Dialog shareSheet(PlayerActivity activity) {
        pause(1000);
        page(activity).findViewById(R.id.agm).performClick();
        pause(1000);
        return ShadowDialog.getLatestDialog();
    }

    /** The share sheet's channel of this name. */
    private static View channel(Dialog sheet, String name) {
        ViewGroup channels = sheet.findViewById(R.id.a39);
        for (int i = 0; i < channels.getChildCount(); i++) {
            if (name.equals(((TextView) channels.getChildAt(i).findViewById(R.id.y7)).getText().toString())) {
                return channels.getChildAt(i);
            }
        }
        throw new AssertionError("no share channel " + name);
    }

    private static ListView rows(Dialog list) {
        pause(100);
        ViewGroup swipe = list.findViewById(R.id.y3);
        for (int i = 0; i < swipe.getChildCount(); i++) {
            if (swipe.getChildAt(i) instanceof ListView) {
                return (ListView) swipe.getChildAt(i);
            }
        }
        throw new AssertionError("no comment list");
    }

    /** The list's row for the comment at this place, laid out as on screen. */
    private static View row(Dialog list, int position) {
        ListView rows = rows(list);
        rows.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 720, 1280);
        return rows.getChildAt(position - rows.getFirstVisiblePosition());
    }
}
