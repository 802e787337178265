package com.zaltatro.collegeshortvideo.module.homepage.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.ScreenText;
import com.zaltatro.collegeshortvideo.Screens;
import com.zaltatro.collegeshortvideo.common.SVFragContainerActivity;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.SVMineHomeNestScrollFragment;
import com.zaltatro.collegeshortvideo.coremodule.login.SVMainLoginActivity;
import com.zaltatro.collegeshortvideo.module.homepage.discovery.ui.UserSearchFragment;
import com.zaltatro.collegeshortvideo.module.homepage.widget.FragmentTabBar;
import com.zaltatro.collegeshortvideo.module.msgcenter.ui.CSVMsgListFragment;
import com.zaltatro.collegeshortvideo.module.pkdetail.ui.SelectCityFragmentTest;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.modul.user.helper.UserHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import server.StandIn;

/**
 * The main frame as the splash opens it, on a phone located in 广州市: one home page whose bottom
 * bar holds 首页, 发现, the publish button, 消息 and 我, each tab with its page; 首页's feeds and
 * 发现's user search and school with their own tabs; the user search lists the users of the
 * filter chosen, and 学院 shows the landmarks and PKs of the school switched to.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SelectCityFragmentTest.PhoneGeocoder.class)
public class MainFrameTabsTest {

    /** 发现's filter: the range, year and label groups. */
    private static final int[] SEARCH = {R.id.o4, R.id.o5, R.id.o6};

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
        // the phone is located in 广州市
        Screens.locate(23.1357, 113.3270);
        main = Robolectric.buildActivity(MainFrameActivity.class, intent).setup().get();
        idle();
        home = (HomePageFragment) main.getSupportFragmentManager().getFragments().get(0);
    }

    @After
    public void signOut() {
        UserHelper.logout(RuntimeEnvironment.getApplication());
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

        // 首页 holds PK, 推荐 (moments) and 关注; 发现 the user search and 学院; each page built.
        FragmentTabBar feedBar = page(0).getView().findViewById(R.id.ug);
        assertEquals("PK", label(feedBar, 0));
        assertEquals("推荐", label(feedBar, 1));
        assertEquals("关注", label(feedBar, 2));
        assertChild(page(0), R.id.am, 0, PKFragment.class);
        assertChild(page(0), R.id.am, 1, MainMomentFragment.class);
        assertChild(page(0), R.id.am, 2, FollowFragment.class);
        FragmentTabBar searchBar = page(1).getView().findViewById(R.id.ug);
        assertEquals(2, searchBar.getChildCount());
        assertEquals("用户", label(searchBar, 0));
        assertEquals("学院", label(searchBar, 1));
        assertChild(page(1), R.id.am, 0, UserSearchFragment.class);
        assertChild(page(1), R.id.am, 1, HomeCollegeFragment.class);
    }

    @Test
    public void discoverysUserSearchListsTheUsersOfTheFilterChosen() throws InterruptedException {
        // a guest opens 发现: the users of the located city
        ((FragmentTabBar) main.findViewById(R.id.uc)).getChildAt(1).performClick();
        View users = child(page(1), R.id.am, 0).getView();
        ScreenText.waitFor(users, "林小夏");
        ScreenText.waitFor(users, "Momo");
        // then 1001, a student of 中山大学 in 广州市, signs in (by token, as the app's start does): the
        // list is the city's users but 1001, page 1 in place of the guest's
        UserHelper.loginByKugouToken(main, 1001L, StandIn.get().store().signIn(1001L), null);
        Screens.waitUntil(() -> UserSession.getCurrentUser() != null && "中山大学".equals(UserSession.getCurrentUser().getSchoolName()));
        Screens.waitUntil(() -> ScreenText.find(users, "林小夏").isEmpty());
        ScreenText.waitFor(users, "Momo");
        assertTrue(ScreenText.find(users, "阿杰同学").isEmpty() && ScreenText.find(users, "没有相应的结果").isEmpty());

        // the filter: the whole country, those who entered in 2018
        filter(page(1), SEARCH, "全国", "18级", null);
        ScreenText.waitFor(users, "阿杰同学");
        assertTrue(ScreenText.find(users, "Momo").isEmpty());

        // any year, those who carry 摄影
        filter(page(1), SEARCH, null, "不限", "摄影");
        ScreenText.waitFor(users, "Momo");
        assertTrue(ScreenText.find(users, "阿杰同学").isEmpty());

        // 学院: the user's school, its landmarks and PKs
        ScreenText.tap(((FragmentTabBar) page(1).getView().findViewById(R.id.ug)).getChildAt(1));
        View college = child(page(1), R.id.am, 1).getView();
        ScreenText.waitFor(college, "中山大学");
        ScreenText.waitFor(college, "中大图书馆");
        ScreenText.waitFor(college, "中大运动达人PK");
        // a tab of the main frame: its bar offers no back, which would end the main frame
        assertFalse(college.findViewById(R.id.xt).isShown());
        // 切换学校 to 北京大学, which has no landmarks and one PK
        ScreenText.tap(ScreenText.waitFor(college, "切换学校").get(0));
        SVFragContainerActivity picker = Robolectric.buildActivity(SVFragContainerActivity.class, Screens.started(SVFragContainerActivity.class)).setup().get();
        ScreenText.tap(ScreenText.waitFor(picker.getWindow().getDecorView(), "北京大学").get(0));
        ScreenText.waitFor(college, "北京大学");
        Screens.waitUntil(() -> ScreenText.find(college, "中大图书馆").isEmpty() && ScreenText.find(college, "中大运动达人PK").isEmpty()
                && !ScreenText.find(college, "校园晨光PK").isEmpty());
        assertEquals(1, ScreenText.find(college, "校园晨光PK").size());
    }

    @Test
    public void pksFilterListsTheWishesOfTheLabelChosen() throws InterruptedException {
        // 首页's PK: its PKs over the wishes of the located city (广州市), none
        View pk = child(page(0), R.id.am, 0).getView();
        ScreenText.waitFor(pk, "校园晨光PK");
        assertTrue(ScreenText.find(pk, "周末去爬白云山").isEmpty());
        // 筛选: the label 求组队; the list is that label's wishes of the whole country, without the PKs
        filter(page(0), new int[]{R.id.e9, R.id.e_}, "求组队", null);
        ScreenText.waitFor(pk, "周末去爬白云山");
        assertTrue(ScreenText.find(pk, "校园晨光PK").isEmpty());
        // 筛选 again, once the server has renamed the label: the labels it loads again mark it
        StandIn.get().store().find("wish_types", "label_id", "1").addProperty("label_name", "找队友");
        ScreenText.tap(page(0).getView().findViewById(R.id.uh));
        View labels = Screens.shownDialog(R.id.e9).findViewById(R.id.e9);
        assertTrue(((CheckedTextView) ScreenText.waitFor(labels, "找队友").get(0)).isChecked());
    }

    @Test
    public void pksEndedOnTheServerLeaveThePkListWhenPulledDown() throws InterruptedException {
        View pk = child(page(0), R.id.am, 0).getView();
        ScreenText.waitFor(pk, "校园晨光PK");
        // 1002 (his wish then listed) moves to the city; the banner and the PKs end on the server
        StandIn.get().store().find("users", "userid", 1002).addProperty("city", "广州市");
        for (String table : new String[]{"banners", "pk"}) {
            while (StandIn.get().store().list(table).size() > 0) {
                StandIn.get().store().list(table).remove(0);
            }
        }
        ScreenText.pullDown(pk.findViewById(R.id.y3));
        ScreenText.waitFor(pk, "求一起打球的队友");
        Screens.waitUntil(() -> ScreenText.find(pk, "校园晨光PK").isEmpty() && ScreenText.find(pk, "校园短视频大赛").isEmpty());
    }

    @Test
    public void discoveryGivesUpOnAFixThatNeverComes() {
        // the phone, located as the main frame opened (PK's list then loads), goes indoors: GPS
        // alone is on and gets no fix, and no location is known
        ScreenText.waitFor(child(page(0), R.id.am, 0).getView(), "校园晨光PK");
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ((FragmentTabBar) main.findViewById(R.id.uc)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        ScreenText.waitFor(child(page(1), R.id.am, 0).getView(), "获取地理信息位置失败，请启动地理设置后重试");
    }

    /** A page's filter icon tapped, a choice (null: as it stands) tapped in each of the dialog's groups, then 确定. */
    private void filter(Fragment page, int[] groups, String... choices) throws InterruptedException {
        ScreenText.tap(page.getView().findViewById(R.id.uh));
        // shown (发现's once its labels have come; the update's offer may come over it)
        Dialog dialog = Screens.shownDialog(groups[0]);
        for (int i = 0; i < groups.length; i++) {
            if (choices[i] != null) {
                ScreenText.tap(ScreenText.waitFor(dialog.findViewById(groups[i]), choices[i]).get(0));
            }
        }
        ScreenText.tap(dialog.findViewById(R.id.e7));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void switchingTabsBringsEachPageUp() {
        FragmentTabBar bar = main.findViewById(R.id.uc);
        ViewPager pager = home.getView().findViewById(R.id.ub);

        bar.getChildAt(1).performClick();
        idle();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(page(1).getUserVisibleHint());
        switchFeedTabs(page(1), 1, 0);

        bar.getChildAt(0).performClick();
        idle();
        assertEquals(0, pager.getCurrentItem());
        assertTrue(page(0).getUserVisibleHint());
        switchFeedTabs(page(0), 1, 2, 0);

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

    private void switchFeedTabs(Fragment feed, int... tabs) {
        FragmentTabBar feedBar = feed.getView().findViewById(R.id.ug);
        ViewPager feedPager = feed.getView().findViewById(R.id.am);
        for (int i : tabs) {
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
