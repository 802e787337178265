package com.zaltatro.collegeshortvideo.module.homepage.moment;


import android.support.v4.app.Fragment;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.ScreenText;
import com.zaltatro.collegeshortvideo.Screens;
import com.zaltatro.collegeshortvideo.module.homepage.ui.HomePageFragment;
import com.zaltatro.collegeshortvideo.module.homepage.ui.MainFrameActivity;
import com.zaltatro.collegeshortvideo.module.homepage.widget.FragmentTabBar;
import com.zaltatro.fanxing.core.common.account.UserSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Moments from the home page: the 推荐 tab lists the stand-in's videos and daily posts. */
@RunWith(RobolectricTestRunner.class)
public class MomentsTest {

    @After
    public void signOut() {
        UserSession.clear();
    }

    @Test
    public void recommendTabListsMoments() throws Exception {
        MainFrameActivity main = Screens.openMainFrame();
        HomePageFragment home = (HomePageFragment) main.getSupportFragmentManager().getFragments().get(0);
        Fragment feed = home.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.ub + ":0");
        FragmentTabBar feedBar = feed.getView().findViewById(R.id.ug);
        feedBar.getChildAt(1).performClick();
        Fragment moments = feed.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.am + ":1");
        ScreenText.waitFor(moments.getView(), "社团招新啦，周五晚七点活动室见");
        ScreenText.waitFor(moments.getView(), "Momo");
    }
}
