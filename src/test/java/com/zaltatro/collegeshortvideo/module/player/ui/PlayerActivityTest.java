package com.zaltatro.collegeshortvideo.module.player.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.content.ClipboardManager;
import android.content.Context;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.coremodule.login.SVMainLoginActivity;
import com.zaltatro.collegeshortvideo.module.homepage.helper.OpusInfoParser;
import com.zaltatro.collegeshortvideo.module.homepage.ui.HomePageFragment;
import com.zaltatro.collegeshortvideo.module.player.dialog.CommentDialog;
import com.zaltatro.collegeshortvideo.module.player.state.PlayerCache;
import com.zaltatro.collegeshortvideo.module.player.state.PlayerManager;
import com.zaltatro.dormemex.core.shortvideo.SVGiftParticleFragment;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.player.PlayerWrapper;
import com.zaltatro.fanxing.shortvideo.player.widget.VerticalViewPager;

import com.zaltatro.collegeshortvideo.common.SVFragContainerActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.FeedsApi;
import server.StandIn;

/**
 * The player as the recommend feed opens it: PlayerActivity from the Intent that a feed cell builds,
 * on the host's stand-ins of libGDX, GL and the video engine, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    /** The display draws its frames as time passes: the music note's endless animation waits for them. */
    @Before
    public void framesAsTimePasses() {
        ShadowChoreographer.setPaused(true);
    }

    /** The recommend feed's cell (MainRecFragment): its parsed videos, opened at the first. */
    private static PlayerActivity openFromRecommendFeed() throws Exception {
        JSONArray feed = new JSONArray();
        for (JsonElement element : StandIn.get().store().list("videos")) {
            JsonObject row = element.getAsJsonObject();
            if (row.get("recommend").getAsInt() == 1) {
                feed.put(new JSONObject().put("video_id", row.get("video_id").getAsString())
                        .put("url", "http://media.example/files/" + row.get("file").getAsString()));
            }
        }
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle bundle = new Bundle();
        bundle.putInt("key.from", 100);
        bundle.putInt("key.position", 0);
        bundle.putInt("key.page.index", 1);
        bundle.putString("key.player.activity.fo", "首页/推荐");
        AppNavigator.openPlayer(home, bundle, OpusInfoParser.parseOpusArray(feed));
        Intent intent = shadowOf(home).getNextStartedActivity();
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        waitFor(() -> player().isPlaying());
        return player;
    }

    static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(30);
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

    @Test
    public void playsTheTappedVideoToItsEndThenReplaysAndSwipesOn() throws Exception {
        PlayerActivity activity = openFromRecommendFeed();
        PlayerCache cache = activity.getFacade().getService(PlayerCache.class);
        assertEquals("501", HomePageFragment.currentTag);
        assertEquals(2000, player().getDuration());
        long start = player().getCurrentPosition();
        pause(1000);
        assertEquals(start + 1000, player().getCurrentPosition());
        assertEquals(View.GONE, page(activity).findViewById(R.id.ag4).getVisibility());

        // the end: the page opens the video again from its start
        pause(1000);
        waitFor(() -> player().isPlaying() && cache.getOpusInfo(0).getReplayCount() == 2);
        assertTrue(player().getCurrentPosition() < 1000);

        ((VerticalViewPager) activity.findViewById(R.id.b1q)).setCurrentItem(1);
        waitFor(() -> "502".equals(HomePageFragment.currentTag) && player().isPlaying());
        assertEquals("@阿杰同学", ((TextView) page(activity).findViewById(R.id.ahr)).getText().toString());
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
        assertEquals("13", count.getText().toString());
        waitFor(() -> StandIn.get().store().where("likes", "video_id", "501").size() == 1);
        assertEquals(1002L, StandIn.get().store().where("likes", "video_id", "501").get(0).get("userid").getAsLong());

        pause(1000);
        page(activity).findViewById(R.id.agh).performClick();
        assertEquals("12", count.getText().toString());
        waitFor(() -> StandIn.get().store().where("likes", "video_id", "501").isEmpty());
    }

    @Test
    public void commentsListPostReplyLikeAndDeleteOnTheStandIn() throws Exception {
        signIn(1003L);
        PlayerActivity activity = openFromRecommendFeed();
        page(activity).findViewById(R.id.agj).performClick();
        pause(500);
        Dialog list = ShadowDialog.getLatestDialog();
        assertTrue(list instanceof CommentDialog && list.isShowing());

        list.findViewById(R.id.am8).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        pause(1000);
        input.findViewById(R.id.am4).performClick();
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        assertTrue(StandIn.get().store().list("comments").isEmpty());

        ((EditText) input.findViewById(R.id.am3)).setText("图书馆真早");
        pause(1000);
        input.findViewById(R.id.am4).performClick();
        waitFor(() -> rows(list).getCount() == 1);
        JsonObject comment = StandIn.get().store().find("comments", "video_id", "501");
        assertEquals("图书馆真早", comment.get("content").getAsString());
        assertEquals(1003L, comment.get("userid").getAsLong());

        // a reply to it, from its row
        pause(1000);
        row(list, 0).performClick();
        input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.am3)).setText("同感");
        pause(1000);
        input.findViewById(R.id.am4).performClick();
        waitFor(() -> rows(list).getCount() == 2);
        JsonObject reply = StandIn.get().store().list("comments").get(1).getAsJsonObject();
        assertEquals(comment.get("id").getAsString(), reply.get("pid").getAsString());
        assertEquals("同感//@Momo:图书馆真早", reply.get("content").getAsString());

        pause(1000);
        row(list, 1).findViewById(R.id.amb).performClick();
        waitFor(() -> StandIn.get().store().where("comment_likes", "comment_id", comment.get("id").getAsString()).size() == 1);

        row(list, 1).performLongClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) menu.getContentView().findViewById(R.id.aec)).getChildAt(0).performClick();
        waitFor(() -> rows(list).getCount() == 1);
        assertEquals(1, StandIn.get().store().list("comments").size());
    }

    @Test
    public void followsTheAuthorOpensTheirPageAndCopiesTheShareLink() throws Exception {
        signIn(1003L);
        PlayerActivity activity = openFromRecommendFeed();
        View follow = page(activity).findViewById(R.id.agf);
        waitFor(() -> follow.getVisibility() == View.VISIBLE);
        follow.performClick();
        waitFor(() -> FeedsApi.follows(StandIn.get().store(), 1003L, 1001L));

        pause(2000);
        page(activity).findViewById(R.id.agd).performClick();
        Intent author = shadowOf(activity).getNextStartedActivity();
        assertEquals(SVFragContainerActivity.class.getName(), author.getComponent().getClassName());

        pause(1000);
        page(activity).findViewById(R.id.agm).performClick();
        ViewGroup channels = ShadowDialog.getLatestDialog().findViewById(R.id.a39);
        String copyLink = activity.getString(R.string.a2v);
        for (int i = 0; i < channels.getChildCount(); i++) {
            View channel = channels.getChildAt(i);
            if (copyLink.equals(((TextView) channel.findViewById(R.id.y7)).getText().toString())) {
                pause(1000);
                channel.performClick();
            }
        }
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        waitFor(() -> clipboard.hasPrimaryClip() && clipboard.getPrimaryClip().getItemAt(0).getText().toString().startsWith("http://t.videoshare.example/s/"));
        waitFor(() -> StandIn.get().store().where("forwards", "video_id", "501").size() == 1);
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
