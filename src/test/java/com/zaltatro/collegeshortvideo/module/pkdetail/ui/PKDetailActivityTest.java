package com.zaltatro.collegeshortvideo.module.pkdetail.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.ScreenText;
import com.zaltatro.collegeshortvideo.module.homepage.ui.HomePageFragment;
import com.zaltatro.collegeshortvideo.module.homepage.ui.MainFrameActivity;
import com.zaltatro.fanxing.core.common.account.UserSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandIn;

/**
 * A PK as the home page's PK tab opens it (its header card): the PK's name, its works by
 * votes; a signed-in user's vote counts on the stand-in and on the work's row.
 */
@RunWith(RobolectricTestRunner.class)
public class PKDetailActivityTest {

    @After
    public void signOut() {
        UserSession.clear();
    }

    @Test
    public void pkCardOpensThePkAndAVoteCounts() {
        UserSession.login(1003, StandIn.get().store().signIn(1003));
        UserSession.setUserId(1003);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainFrameActivity.class);
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class, launch).setup().get();
        Fragment home = ((HomePageFragment) main.getSupportFragmentManager().getFragments().get(0))
                .getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.ub + ":0");
        ScreenText.tap(ScreenText.waitFor(home.getView(), "校园晨光PK").get(0));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PKDetailActivity.class.getName(), intent.getComponent().getClassName());

        PKDetailActivity pk = Robolectric.buildActivity(PKDetailActivity.class, intent).setup().get();
        View page = pk.getWindow().getDecorView();
        ScreenText.waitFor(page, "校园晨光PK");
        View votes = ScreenText.waitFor(page, "35票").get(0);
        ScreenText.waitFor(page, "球场上的三分球");

        View row = votes;
        while (row.findViewById(R.id.b11) == null) {
            row = (View) row.getParent();
        }
        ScreenText.tap(row.findViewById(R.id.b11));
        ScreenText.waitFor(page, "36票");
        assertEquals(1, StandIn.get().store().where("pk_votes", "video_id", "502").size());
    }
}
