package com.zaltatro.collegeshortvideo.module.homepage.moment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.module.homepage.ui.HomePageFragment;
import com.zaltatro.collegeshortvideo.module.homepage.ui.MainFrameActivity;
import com.zaltatro.collegeshortvideo.module.homepage.widget.FragmentTabBar;
import com.zaltatro.fanxing.core.common.account.UserSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

/** Moments from the home page: the 推荐 tab lists the stand-in's videos and daily posts. */
@RunWith(RobolectricTestRunner.class)
public class MomentsTest {

    @After
    public void signOut() {
        UserSession.clear();
    }

    @Test
    public void recommendTabListsMoments() throws Exception {
        MainFrameActivity main = openMainFrame();
        HomePageFragment home = (HomePageFragment) main.getSupportFragmentManager().getFragments().get(0);
        Fragment feed = home.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.ub + ":0");
        FragmentTabBar feedBar = feed.getView().findViewById(R.id.ug);
        feedBar.getChildAt(1).performClick();
        Fragment moments = feed.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.am + ":1");
        View list = waitFor(moments.getView(), "社团招新啦，周五晚七点活动室见");
        assertTrue(hasText(list, "Momo"));
    }

    static MainFrameActivity openMainFrame() {
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainFrameActivity.class);
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class, intent).setup().get();
        idle();
        return main;
    }

    /** Idles until the view shows the text; returns the view. */
    static View waitFor(View root, String text) throws InterruptedException {
        for (int i = 0; i < 200 && !hasText(root, text); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue("no \"" + text + "\" on screen", hasText(root, text));
        return root;
    }

    static boolean hasText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text) && view.isShown()) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
