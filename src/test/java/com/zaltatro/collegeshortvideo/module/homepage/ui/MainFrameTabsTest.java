package com.zaltatro.collegeshortvideo.module.homepage.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.SVMineHomeNestScrollFragment;
import com.zaltatro.collegeshortvideo.coremodule.login.SVMainLoginActivity;
import com.zaltatro.collegeshortvideo.module.homepage.widget.FragmentTabBar;
import com.zaltatro.collegeshortvideo.module.msgcenter.ui.CSVMsgListFragment;
import com.zaltatro.fanxing.core.common.account.UserSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

/**
 * The main frame as the splash opens it: one home page whose bottom bar holds 首页, 发现, the
 * publish button, 消息 and 我, each tab with its page, and the two feeds with their own tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class MainFrameTabsTest {

    private MainFrameActivity main;
    private HomePageFragment home;

    @Before
    public void openMainFrame() {
        // The phone's display draws a frame when its time comes; the pages' loading spinners
        // (endless animations) then don't run the clock on by themselves.
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The splash hands its launcher intent on to the main frame.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, MainFrameActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        main = Robolectric.buildActivity(MainFrameActivity.class, intent).setup().get();
        idle();
        home = (HomePageFragment) main.getSupportFragmentManager().getFragments().get(0);
    }

    @After
    public void signOut() {
        UserSession.clear();
    }

    @Test
    public void bottomBarHoldsTheTabsAndEveryPageIsUp() {
        FragmentTabBar bar = main.findViewById(R.id.uc);
        assertEquals(5, bar.getChildCount());
        assertEquals("首页", label(bar, 0));
        assertEquals("发现", label(bar, 1));
        assertEquals(View.GONE, bar.getChildAt(2).findViewById(R.id.awy).getVisibility());
        assertEquals("消息", label(bar, 3));
        assertEquals("我", label(bar, 4));
        assertTrue(bar.getChildAt(0).isSelected());

        assertPage(0, PrimaryFragment.class);
        assertPage(1, DiscoveryFragment.class);
        assertPage(2, CSVMsgListFragment.class);
        assertPage(3, SVMineHomeNestScrollFragment.class);

        // Both feeds hold PK, 推荐 (moments) and 关注, each page built.
        for (Fragment feed : new Fragment[]{page(0), page(1)}) {
            FragmentTabBar feedBar = feed.getView().findViewById(R.id.ug);
            assertEquals("PK", label(feedBar, 0));
            assertEquals("推荐", label(feedBar, 1));
            assertEquals("关注", label(feedBar, 2));
            assertChild(feed, R.id.am, 0, PKFragment.class);
            assertChild(feed, R.id.am, 1, MainMomentFragment.class);
            assertChild(feed, R.id.am, 2, FollowFragment.class);
        }
    }

    @Test
    public void switchingTabsBringsEachPageUp() {
        FragmentTabBar bar = main.findViewById(R.id.uc);
        ViewPager pager = home.getView().findViewById(R.id.ub);

        bar.getChildAt(1).performClick();
        idle();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(page(1).getUserVisibleHint());
        switchFeedTabs(page(1));

        bar.getChildAt(0).performClick();
        idle();
        assertEquals(0, pager.getCurrentItem());
        assertTrue(page(0).getUserVisibleHint());
        switchFeedTabs(page(0));

        // 消息 and 我 ask a guest to sign in first; once signed in, the login's result opens them.
        openAfterLogin(bar, 3, pager, 2);
        openAfterLogin(bar, 4, pager, 3);
    }

    private void openAfterLogin(FragmentTabBar bar, int tab, ViewPager pager, int pageIndex) {
        bar.getChildAt(tab).performClick();
        idle();
        ShadowActivity shadow = shadowOf(main);
        ShadowActivity.IntentForResult login = shadow.getNextStartedActivityForResult();
        assertNotNull(login);
        assertEquals(SVMainLoginActivity.class.getName(), login.intent.getComponent().getClassName());

        UserSession.login(10001L, "token");
        UserSession.setUserId(10001L);
        shadow.receiveResult(login.intent, Activity.RESULT_OK, new Intent());
        idle();
        assertEquals(pageIndex, pager.getCurrentItem());
        assertTrue(page(pageIndex).getUserVisibleHint());
        assertTrue(bar.getChildAt(tab).isSelected());
        UserSession.clear();
    }

    private void switchFeedTabs(Fragment feed) {
        FragmentTabBar feedBar = feed.getView().findViewById(R.id.ug);
        ViewPager feedPager = feed.getView().findViewById(R.id.am);
        for (int i : new int[]{1, 2, 0}) {
            feedBar.getChildAt(i).performClick();
            idle();
            assertEquals(i, feedPager.getCurrentItem());
            assertTrue(feedBar.getChildAt(i).isSelected());
        }
    }

    private void assertPage(int index, Class<?> type) {
        assertChild(home, R.id.ub, index, type);
    }

    private Fragment page(int index) {
        return child(home, R.id.ub, index);
    }

    private static void assertChild(Fragment parent, int pagerId, int index, Class<?> type) {
        Fragment f = child(parent, pagerId, index);
        assertEquals(type, f.getClass());
        assertTrue(f.isAdded());
        assertNotNull(f.getView());
    }

    /** The page a FragmentPagerAdapter keeps at this index of the parent's pager. */
    private static Fragment child(Fragment parent, int pagerId, int index) {
        Fragment f = parent.getChildFragmentManager().findFragmentByTag("android:switcher:" + pagerId + ":" + index);
        assertNotNull("no page " + index, f);
        return f;
    }

    private static String label(FragmentTabBar bar, int index) {
        return ((TextView) bar.getChildAt(index).findViewById(R.id.awy)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
