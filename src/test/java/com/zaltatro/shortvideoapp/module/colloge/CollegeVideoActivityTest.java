package com.zaltatro.shortvideoapp.module.colloge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.module.landmark.ui.LandMarkActivity;
import com.zaltatro.collegeshortvideo.module.player.entity.OpusInfo;
import com.zaltatro.collegeshortvideo.module.player.helper.OpusHolder;
import com.zaltatro.collegeshortvideo.module.player.ui.PlayerActivity;

import com.zaltatro.collegeshortvideo.ScreenText;
import com.zaltatro.collegeshortvideo.Screens;
import com.zaltatro.collegeshortvideo.common.SVFragContainerActivity;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.SVMineHomeNestScrollFragment;
import com.zaltatro.collegeshortvideo.module.landmark.ui.LandMarkEditActivity;
import com.zaltatro.collegeshortvideo.module.landmark.ui.LandMarkEditActivityTest;
import com.zaltatro.collegeshortvideo.module.homepage.ui.HomePageFragment;
import com.zaltatro.collegeshortvideo.module.player.state.PlayerManager;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.modul.user.session.UserInfoManager;
import com.zaltatro.fanxing.core.widget.swipetoloadlayout.SwipeToLoadLayout;
import com.zaltatro.shortvideoapp.module.flexowebview.KGFlexoWebActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import server.StandIn;

/**
 * A school's page, as the profile header opens it (CollegeVideoActivity.launch): its brand, top
 * users, its PKs, topics, landmarks and moments from the stand-in's data; a landmark's page lists
 * the videos shot there, and one plays. A student of the school whose student check isn't done is
 * told so by the landmark page's 编辑地标.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollegeVideoActivityTest {

    @After
    public void signOut() {
        new LandMarkEditActivityTest().signOut();
    }

    @Test
    public void showsTheSchoolsBrandPksTopicsAndLandmarks() throws InterruptedException {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CollegeVideoActivity.launch(host, "中山大学", new Bundle());
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(CollegeVideoActivity.class.getName(), intent.getComponent().getClassName());

        CollegeVideoActivity activity = Robolectric.buildActivity(CollegeVideoActivity.class, intent).setup().get();
        View page = activity.getWindow().getDecorView();
        ScreenText.waitFor(page, "林小夏");
        ScreenText.waitFor(page, "中大运动达人PK");
        ScreenText.waitFor(page, "校园早晨");
        // the school's moments below: its videos and its users' dailies
        assertEquals(1 + 3, ((RecyclerView) activity.findViewById(R.id.ac)).getAdapter().getItemCount());

        // a landmark opens its page, which lists the videos shot there; one opens in the player
        ScreenText.tap(ScreenText.waitFor(page, "中大图书馆").get(0));
        Intent landmark = shadowOf(activity).getNextStartedActivity();
        assertEquals(LandMarkActivity.class.getName(), landmark.getComponent().getClassName());
        LandMarkActivity place = Robolectric.buildActivity(LandMarkActivity.class, landmark).setup().get();
        ScreenText.waitFor(place.getWindow().getDecorView(), "早上七点就有人排队");
        // the uploader's line: the name alone is the link, and a tap on it opens the uploader's page
        TextView uploader = ScreenText.waitFor(place.findViewById(R.id.jt), "林小夏").get(0);
        assertEquals("林小夏", ScreenText.linked(uploader));
        ScreenText.tapText(uploader, "林小夏");
        assertEquals(1001L, Screens.started(SVFragContainerActivity.class).getLongExtra(SVMineHomeNestScrollFragment.KEY_KG_ID, 0));
        // signed in, a student of the school: the head's 编辑地标 opens the landmark's editor, titled
        // with the landmark's type, that of its name
        new LandMarkEditActivityTest().signIn();
        ScreenText.tap(ScreenText.waitFor(place.findViewById(R.id.jr), "编辑地标").get(0));
        LandMarkEditActivity editor = Robolectric.buildActivity(LandMarkEditActivity.class, Screens.started(LandMarkEditActivity.class)).setup().get();
        ScreenText.waitFor(editor.getWindow().getDecorView(), "编辑图书馆");
        // no control that does nothing: the head's skip and the bar's share stay off
        assertFalse(place.findViewById(R.id.avt).isShown());
        assertFalse(place.findViewById(R.id.ads).isShown());
        RecyclerView videos = ScreenText.list(place.getWindow().getDecorView(), RecyclerView.Adapter.class);
        // a cell's title and like count read on the dark page, the head swiped up
        ScreenText.drag(place.getWindow().getDecorView(), 160, 450, 0, -300);
        ScreenText.settle();
        assertTrue(Screens.contrast(place.getWindow().getDecorView(), videos.getChildAt(0).findViewById(R.id.k2)) >= 3);
        assertTrue(Screens.contrast(place.getWindow().getDecorView(), videos.getChildAt(0).findViewById(R.id.k3)) >= 3);
        ScreenText.tap(videos.getChildAt(0));
        Intent player = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        StringBuilder ids = new StringBuilder();
        for (Object opus : OpusHolder.getOpusList()) {
            ids.append(((OpusInfo) opus).id).append(' ');
        }
        assertEquals("503 501 ", ids.toString());

        // the second video opens the player on it, which plays it
        ScreenText.tap(videos.getChildAt(1));
        Intent second = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(1, second.getIntExtra("key.position", -1));
        ShadowChoreographer.setPaused(true);
        Robolectric.buildActivity(PlayerActivity.class, second).setup();
        Screens.waitUntil(() -> "501".equals(HomePageFragment.currentTag) && PlayerManager.getInstance().getPlayer(null).isPlaying());
    }

    @Test
    public void theFirstLoadShowsTheRefreshHeader() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CollegeVideoActivity.launch(host, "中山大学", new Bundle());
        // frames come as the clock moves on, so the refresh that the page starts as it opens is
        // seen as it slides the list down by the whole header (and back once the page has loaded)
        ShadowChoreographer.setPaused(true);
        CollegeVideoActivity activity = Robolectric.buildActivity(CollegeVideoActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        SwipeToLoadLayout swipe = activity.findViewById(R.id.y3);
        float furthest = 0;
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
            furthest = Math.max(furthest, swipe.getTargetView().getTranslationY());
        }
        assertTrue(swipe.getHeaderView().getHeight() > 1);
        assertEquals(swipe.getHeaderView().getHeight(), furthest, 0);
    }

    @Test
    public void refusesTheEditorToAStudentNotChecked() throws InterruptedException {
        // Momo, of 中山大学, signed in: the stand-in's user has no certification_status (the check not done)
        UserSession.login(1003L, StandIn.get().store().signIn(1003L));
        UserSession.setUserId(1003L);
        UserInfoManager.getInstance().setUserId(1003L);
        UserInfoManager.getInstance().refresh();
        Screens.waitUntil(() -> "中山大学".equals(UserSession.getCurrentUser().getSchool()));
        // 发现 → 学院 of the user's school → 中大图书馆 → the head's 编辑地标
        View college = LandMarkEditActivityTest.college();
        ScreenText.tap(ScreenText.waitFor(college, "中大图书馆").get(0));
        LandMarkActivity place = Robolectric.buildActivity(LandMarkActivity.class, Screens.started(LandMarkActivity.class)).setup().get();
        View edit = ScreenText.waitFor(place.findViewById(R.id.jr), "编辑地标").get(0);

        // the box says what it refuses and what its buttons do: 取消 closes it
        ScreenText.tap(edit);
        Dialog refusal = Screens.shownDialog(R.id.e7);
        View box = refusal.getWindow().getDecorView();
        assertTrue(Screens.contrast(box, ScreenText.waitFor(box, "完成在校学生认证后才能编辑地标").get(0)) >= 3);
        TextView cancel = ScreenText.waitFor(box, "取消").get(0);
        assertTrue(Screens.inView(cancel) && Screens.inView(ScreenText.waitFor(box, "去认证").get(0)));
        ScreenText.tap(cancel);
        assertFalse(refusal.isShowing());
        // and 去认证 opens the student check
        ScreenText.tap(edit);
        refusal = Screens.shownDialog(R.id.e7);
        ScreenText.tap(ScreenText.waitFor(refusal.getWindow().getDecorView(), "去认证").get(0));
        assertEquals("在校学生认证", Screens.started(KGFlexoWebActivity.class).getStringExtra("web_title"));
        assertFalse(refusal.isShowing());
    }
}
