package com.zaltatro.collegeshortvideo.module.player.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.facade.Facade;
import com.zaltatro.collegeshortvideo.common.facade.FacadeHost;
import com.zaltatro.collegeshortvideo.coremodule.login.SVMainLoginActivity;
import com.zaltatro.collegeshortvideo.module.player.dialog.CommentDialog;
import com.zaltatro.collegeshortvideo.module.player.entity.OpusInfo;
import com.zaltatro.collegeshortvideo.module.player.state.PlayerCache;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.common.base.BaseUIActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * A video page of the player, opened with the extras that AppNavigator.openVideoPlayer gives
 * PlayerActivity. PlayerActivity itself cannot start here: its like animation (LikeAnimPresenter's
 * SVGiftParticleFragment) loads libGDX 1.9.10's native library, of which no build for both x86_64
 * and aarch64 Linux matches that version's Java side. PlayerHost builds the same PlayerFacade from
 * the same intent and adds the page the facade's pager presenter makes, without the animation.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerFragmentTest {

    public static class PlayerHost extends BaseUIActivity implements FacadeHost {
        PlayerFacade facade;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            facade = new PlayerFacade(this);
            facade.setFromShortVideoList(true);
            super.onCreate(savedInstanceState);
            FrameLayout content = new FrameLayout(this);
            content.setId(R.id.b1k);
            setContentView(content);
            facade.onCreate2();
        }

        @Override
        public Facade getFacade() {
            return facade;
        }

        @Override
        public void dispatchEvent(int code, Bundle bundle) {
            facade.dispatchEvent(code, bundle);
        }
    }

    private static void pause() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * The display draws its frames as time passes, as a phone's does: the music notes' endless
     * animation then waits for the next frame instead of forcing one at once.
     */
    @Before
    public void framesAsTimePasses() {
        ShadowChoreographer.setPaused(true);
    }

    private PlayerFragment openPage(PlayerHost host) {
        PlayerFragment page = (PlayerFragment) host.facade
                .getPresenter(PlayerContract.PlayerPagePresenter.class).createPageFragment(0);
        host.getSupportFragmentManager().beginTransaction().add(R.id.b1k, page).commitNow();
        page.setUserVisibleHint(true);
        pause();
        return page;
    }

    private PlayerHost openVideo(String id) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        AppNavigator.openVideoPlayer(from, id, "", "", 1);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PlayerHost.class, intent.setClass(from, PlayerHost.class)).setup().get();
    }

    @Test
    public void pageShowsTheVideoAndOpensComments() {
        PlayerHost host = openVideo("123");
        assertEquals("123", host.facade.getService(PlayerCache.class).getVideoId());
        PlayerFragment page = openPage(host);
        // no likes yet: the count reads as the word
        assertEquals("点赞", ((TextView) page.getView().findViewById(R.id.agi)).getText().toString());

        page.getView().findViewById(R.id.agj).performClick();
        pause();
        Dialog comments = ShadowDialog.getLatestDialog();
        assertTrue(comments instanceof CommentDialog);
        assertTrue(comments.isShowing());
    }

    @Test
    public void likeNeedsLoginThenCountsUp() {
        PlayerHost host = openVideo("123");
        PlayerFragment page = openPage(host);
        page.getView().findViewById(R.id.agh).performClick();
        Intent login = shadowOf(host).getNextStartedActivity();
        assertEquals(SVMainLoginActivity.class.getName(), login.getComponent().getClassName());

        UserSession.login(1001L, "token");
        UserSession.setUserId(2002L);
        try {
            pause();
            OpusInfo opus = host.facade.getService(PlayerCache.class).getOpusInfo(0);
            int likes = opus.likes;
            page.getView().findViewById(R.id.agh).performClick();
            assertEquals(likes + 1, opus.likes);
            assertEquals(3, opus.is_like);
            assertEquals(String.valueOf(likes + 1),
                    ((TextView) page.getView().findViewById(R.id.agi)).getText().toString());
        } finally {
            UserSession.clear();
        }
    }

    @Test
    public void shareOpensTheShareSheet() {
        PlayerHost host = openVideo("123");
        PlayerFragment page = openPage(host);
        page.getView().findViewById(R.id.agm).performClick();
        pause();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
