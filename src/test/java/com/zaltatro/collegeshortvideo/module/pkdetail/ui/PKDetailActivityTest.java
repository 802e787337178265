package com.zaltatro.collegeshortvideo.module.pkdetail.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.ScreenText;
import com.zaltatro.collegeshortvideo.Screens;
import com.zaltatro.collegeshortvideo.module.homepage.ui.HomePageFragment;
import com.zaltatro.collegeshortvideo.module.homepage.ui.MainFrameActivity;
import com.zaltatro.collegeshortvideo.module.pkdetail.adapter.PkSelectableAdapter;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.modul.user.helper.UserHelper;
import com.zaltatro.fanxing.shortvideo.ui.FxShortVideoRecorderActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import server.StandIn;

/**
 * A PK as the home page's PK tab opens it (its header card): the PK's name, its works by
 * votes under the 排行 tab, in view below its head, its name readable over its banner; its rules read on
 * their window and close; a signed-in user's vote counts on the stand-in and on the work's row. A student enters a
 * work of theirs from the PK's works choice, which the PK page's 参加比赛 sheet opens (我发布的作品;
 * its 拍摄视频 opens the recorder; the choice's back reads). A student with no works is told so there,
 * and a tap on that page, once one is published, lists it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PKDetailActivityTest {

    @After
    public void signOut() {
        UserSession.clear();
    }

    @Test
    public void pkCardOpensThePkAndAVoteCounts() throws Exception {
        PKDetailActivity pk = openPk();
        View page = pk.getWindow().getDecorView();
        View votes = ScreenText.waitFor(page, "35票").get(0);
        // the works list starts in view, below the PK's head
        assertTrue(Screens.inView(votes));
        ScreenText.waitFor(page, "球场上的三分球");
        // the PK's name reads over its banner, as drawn
        Screens.waitUntil(() -> ((ImageView) pk.findViewById(R.id.b0o)).getDrawable() != null);
        assertTrue(Screens.contrast(page, (TextView) pk.findViewById(R.id.avr)) >= 3);
        // the works by votes are the first tab's: 排行
        assertTrue(ScreenText.waitFor(page, "排行").get(0).isSelected());
        // 比赛规则: the rules read on their window as drawn, and 关闭 closes it
        ScreenText.tap(pk.findViewById(R.id.b0r));
        Dialog rules = ShadowDialog.getLatestDialog();
        View window = rules.getWindow().getDecorView();
        for (String words : new String[]{"比赛规则", "上传作品后凭票数排名，票数相同按上传先后", "关闭"}) {
            TextView shown = ScreenText.waitFor(window, words).get(0);
            assertTrue(words, Screens.inView(shown) && Screens.contrast(window, shown) >= 3);
        }
        ScreenText.tap(rules.findViewById(R.id.gd));
        assertFalse(rules.isShowing());

        View row = votes;
        while (row.findViewById(R.id.b11) == null) {
            row = (View) row.getParent();
        }
        ScreenText.tap(row.findViewById(R.id.b11));
        ScreenText.waitFor(page, "36票");
        assertEquals(1, StandIn.get().store().where("pk_votes", "video_id", "502").size());
    }

    @Test
    public void aStudentEntersAWorkOfTheirs() throws Exception {
        PKDetailActivity pk = openPk();
        UserSession.setStudentStatus(2);
        View page = pk.getWindow().getDecorView();
        ScreenText.tap(pk.findViewById(R.id.b0p));
        ScreenText.tap(ScreenText.waitFor(page, "拍摄视频").get(0));
        Screens.started(FxShortVideoRecorderActivity.class);
        ScreenText.tap(pk.findViewById(R.id.b0p));
        ScreenText.tap(ScreenText.waitFor(page, "我发布的作品").get(0));
        Intent intent = Screens.started(PKOpusActivity.class);

        PKOpusActivity works = Robolectric.buildActivity(PKOpusActivity.class, intent).setup().get();
        // its back reads on its bar, as drawn
        TextView back = works.findViewById(R.id.b1e);
        assertTrue(Screens.inView(back) && Screens.contrast(works.getWindow().getDecorView(), back) >= 3);
        RecyclerView list = ScreenText.list(works.getWindow().getDecorView(), PkSelectableAdapter.class);
        assertEquals(1, list.getAdapter().getItemCount());
        ScreenText.tap(list.getChildAt(0));
        ScreenText.tap(works.findViewById(R.id.b1g));
        for (int i = 0; i < 20 && !works.isFinishing(); i++) {
            ScreenText.settle();
        }
        assertTrue(works.isFinishing());
        assertEquals("11", StandIn.get().store().find("videos", "video_id", "503").get("activity_id").getAsString());
    }

    @Test
    public void aStudentWithoutWorksIsToldSoAndATapReloads() throws Exception {
        PKDetailActivity pk = openPk();
        UserSession.setStudentStatus(2);
        JsonObject work = StandIn.get().store().find("videos", "video_id", "503");
        StandIn.get().store().list("videos").remove(work);
        View page = pk.getWindow().getDecorView();
        ScreenText.tap(pk.findViewById(R.id.b0p));
        ScreenText.tap(ScreenText.waitFor(page, "我发布的作品").get(0));
        PKOpusActivity works = Robolectric.buildActivity(PKOpusActivity.class, Screens.started(PKOpusActivity.class)).setup().get();
        TextView none = ScreenText.waitFor(works.getWindow().getDecorView(), "您还没有已发布的作品").get(0);

        // published meanwhile: a tap on the empty page lists it
        StandIn.get().store().list("videos").add(work);
        ScreenText.tap(none);
        RecyclerView list = ScreenText.list(works.getWindow().getDecorView(), PkSelectableAdapter.class);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    /** The PK as 1003, signed in by token as the app's start does, opens it from the home page's PK tab (its header card). */
    private static PKDetailActivity openPk() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainFrameActivity.class);
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class, launch).setup().get();
        UserHelper.loginByKugouToken(main, 1003L, StandIn.get().store().signIn(1003L), null);
        Screens.waitUntil(() -> UserSession.getCurrentUser() != null && "中山大学".equals(UserSession.getCurrentUser().getSchoolName()));
        Fragment home = ((HomePageFragment) main.getSupportFragmentManager().getFragments().get(0))
                .getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.ub + ":0");
        ScreenText.tap(ScreenText.waitFor(home.getView(), "校园晨光PK").get(0));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PKDetailActivity.class.getName(), intent.getComponent().getClassName());

        PKDetailActivity pk = Robolectric.buildActivity(PKDetailActivity.class, intent).setup().get();
        ScreenText.waitFor(pk.getWindow().getDecorView(), "校园晨光PK");
        return pk;
    }
}
