package com.zaltatro.collegeshortvideo.coremodule.login;

import static com.zaltatro.collegeshortvideo.Screens.idle;
import static com.zaltatro.collegeshortvideo.Screens.started;
import static com.zaltatro.collegeshortvideo.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.ScreenText;
import com.zaltatro.collegeshortvideo.Screens;
import com.zaltatro.collegeshortvideo.common.SVFragContainerActivity;
import com.zaltatro.collegeshortvideo.module.homepage.dialog.RedPacketDialog;
import com.zaltatro.collegeshortvideo.module.homepage.moment.adapter.MomentAdapter;
import com.zaltatro.collegeshortvideo.module.homepage.moment.entity.MomentEntity;
import com.zaltatro.collegeshortvideo.module.homepage.ui.MainFrameActivity;
import com.zaltatro.collegeshortvideo.module.homepage.widget.FragmentTabBar;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.modul.photo.ui.PhotoListActivityTest;
import com.zaltatro.fanxing.core.modul.photo.ui.PhotoSelectActivity;
import com.zaltatro.fanxing.core.modul.user.helper.UserHelper;
import com.zaltatro.fanxing.core.modul.user.session.UserInfoManager;
import com.zaltatro.fanxing.core.modul.user.ui.CompleteUserInfoActivity;
import com.zaltatro.fanxing.core.modul.user.ui.NewDeviceVerifyActivity;
import com.zaltatro.fanxing.core.widget.FXInputEditText;
import com.zaltatro.fanxing.modul.setting.ui.SettingMainActivity;
import com.zaltatro.fanxing.modul.verifycode.ui.KgVerifyPopupActivity;
import com.zaltatro.fanxing.splash.ui.SplashActivity;
import com.zaltatro.shortvideoapp.module.flexowebview.KGFlexoWebActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.StandIn;

/**
 * Signing in from the 我 tab as a guest, on the server stand-in's accounts (sample password
 * 123456): the login page's account and code sign-ins, the home feeds after one, the cash activity's
 * red packet, and the token sign-in of the next start.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private MainFrameActivity main;
    private ShadowActivity.IntentForResult login;

    @Before
    public void openLoginFromMeTab() {
        // The pages' loading spinners are endless animations: frames come as the clock moves.
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, MainFrameActivity.class);
        main = Robolectric.buildActivity(MainFrameActivity.class, intent).setup().get();
        idle();
        ((FragmentTabBar) main.findViewById(R.id.uc)).getChildAt(4).performClick();
        idle();
        login = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SVMainLoginActivity.class.getName(), login.intent.getComponent().getClassName());
    }

    @After
    public void signOut() {
        UserHelper.logout(RuntimeEnvironment.getApplication());
    }

    @Test
    public void passwordSignInHoldsTheUserAndTheNextStartSignsInByToken() throws Exception {
        SVMainLoginActivity page = openPage(1);
        // the account field's box takes its row, and the forgotten-password link shows below the form
        FXInputEditText account = page.findViewById(R.id.auz);
        assertTrue(account.getEditText().getWidth() > account.getWidth() / 2 && page.findViewById(R.id.ava).getHeight() > 0);
        // the box beside the password says what it does
        assertEquals("显示密码", String.valueOf(((CheckBox) page.findViewById(R.id.av6)).getText()));
        account.setText("13800000001");
        ((EditText) page.findViewById(R.id.av4)).setText("123456");
        page.findViewById(R.id.av_).performClick();
        waitUntil(() -> page.isFinishing() && "林小夏".equals(UserSession.getNickName()));
        assertEquals(1001L, UserSession.getKugouId());

        // the login's result opens the 我 page, whose header shows the user
        shadowOf(main).receiveResult(login.intent, Activity.RESULT_OK, new Intent());
        TextView school = (TextView) main.findViewById(R.id.ayg);
        waitUntil(() -> "中山大学".equals(String.valueOf(school.getText())));
        assertEquals("林小夏", String.valueOf(((TextView) main.findViewById(R.id.ay9)).getText()));

        // the next start, in a fresh process: the saved token signs the user in again
        UserSession.clear();
        UserInfoManager.getInstance().clear();
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(SplashActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        waitUntil(() -> UserSession.isLoggedIn() && "林小夏".equals(UserSession.getNickName()));
        assertEquals(1001L, UserSession.getUserId());
        assertEquals(1001L, StandIn.get().store().userOf(UserSession.getToken()));
    }

    @Test
    public void theHomeFeedsAfterSignInListRecommendationsAndTheFollowedUsersVideos() throws Exception {
        // ten more recommended videos, older than the data's own: 推荐 has a second page
        for (int i = 0; i < 10; i++) {
            JsonObject video = StandIn.get().store().find("videos", "video_id", "502").deepCopy();
            video.addProperty("video_id", "9" + i);
            video.addProperty("add_time", "2026-11-0" + i + " 10:00:00");
            StandIn.get().store().list("videos").add(video);
        }
        // the guest opens 首页's 推荐: its first page, the newest (d2, dailies.json) on top
        Fragment moments = recommendTab();
        waitUntil(() -> shown(moments).size() == 10);
        assertEquals(Arrays.asList("d2", "d1", "503", "502", "501", "99", "98", "97", "96", "95"), shown(moments));
        SVMainLoginActivity page = openPage(1);
        signIn(page, "13800000001", "123456");
        waitUntil(() -> page.isFinishing() && UserSession.isLoggedIn());
        shadowOf(main).receiveResult(login.intent, Activity.RESULT_OK, new Intent());

        // 推荐, reloaded by the sign-in, asks for the stream's next page: ten recommendations, newest first
        recommendTab();
        waitUntil(() -> shown(moments).size() == 10);
        assertEquals(Arrays.asList("d2", "d1", "503", "502", "501", "94", "93", "92", "91", "90"), shown(moments));

        // 关注, which asked the guest to follow users: 1001 follows 1002 (follows.json)
        Fragment feed = moments.getParentFragment();
        ((FragmentTabBar) feed.getView().findViewById(R.id.ug)).getChildAt(2).performClick();
        ScreenText.waitFor(feed.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.am + ":2").getView(), "未名湖的雪");
    }

    @Test
    public void afterSignOutAPullOnTheEmptiedRecommendTabListsTheGuestsFeed() throws Exception {
        SVMainLoginActivity page = openPage(1);
        signIn(page, "13800000001", "123456");
        waitUntil(() -> page.isFinishing() && UserSession.isLoggedIn());
        shadowOf(main).receiveResult(login.intent, Activity.RESULT_OK, new Intent());
        Fragment moments = recommendTab();
        waitUntil(() -> !shown(moments).isEmpty());

        // 设置's 退出登录, confirmed
        SettingMainActivity.start(main, false);
        SettingMainActivity settings = Robolectric.buildActivity(SettingMainActivity.class, started(SettingMainActivity.class)).setup().get();
        ScreenText.tap(settings.findViewById(R.id.a7z));
        ScreenText.tap(ShadowDialog.getLatestDialog().findViewById(android.R.id.button1));
        assertFalse(UserSession.isLoggedIn());
        recommendTab();
        assertTrue(shown(moments).isEmpty());

        // the page, pulled down, lists the guest's feed
        ScreenText.pullDown(moments.getView());
        ScreenText.waitFor(moments.getView(), "周末去爬白云山，求组队");
    }

    @Test
    public void whileTheCashActivityRunsTheFirstSignInShowsItsRedPacket() throws Exception {
        Screens.runCashActivity(1, 1);
        // 1001's packet: a tap beside its two places does nothing, one on 关闭 closes it
        Dialog packet = signInForRedPacket("13800000001");
        tapPicture(packet, 360, 300);
        assertTrue(packet.isShowing());
        tapPicture(packet, 615, 55);
        assertFalse(packet.isShowing());
        // after sign-out, 1003's packet: 领取 opens the cash page
        SettingMainActivity.start(main, false);
        SettingMainActivity settings = Robolectric.buildActivity(SettingMainActivity.class, started(SettingMainActivity.class)).setup().get();
        ScreenText.tap(settings.findViewById(R.id.a7z));
        ScreenText.tap(ShadowDialog.getLatestDialog().findViewById(android.R.id.button1));
        ((FragmentTabBar) main.findViewById(R.id.uc)).getChildAt(4).performClick();
        idle();
        login = shadowOf(main).getNextStartedActivityForResult();
        Dialog again = signInForRedPacket("13800000003");
        tapPicture(again, 360, 570);
        assertFalse(again.isShowing());
        assertEquals("现金红包", started(KGFlexoWebActivity.class).getStringExtra("web_title"));
    }

    /** The red packet that the main frame shows ten seconds (the app's timer, on real time) after the account's sign-in. */
    private Dialog signInForRedPacket(String account) throws Exception {
        SVMainLoginActivity page = openPage(1);
        signIn(page, account, "123456");
        waitUntil(() -> page.isFinishing() && UserSession.isLoggedIn());
        shadowOf(main).receiveResult(login.intent, Activity.RESULT_OK, new Intent());
        for (long end = System.currentTimeMillis() + 8000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            idle();
        }
        waitUntil(() -> redPacket() != null);
        idle();
        View picture = redPacket().findViewById(R.id.ho);
        assertTrue(Screens.inView(picture) && picture.getWidth() >= main.getWindow().getDecorView().getWidth() / 2);
        return redPacket();
    }

    /** The red packet on screen (the sign-in dialog may open over it), or null. */
    private static Dialog redPacket() {
        return ShadowDialog.getShownDialogs().stream().filter(dialog -> dialog instanceof RedPacketDialog && dialog.isShowing()).findFirst().orElse(null);
    }

    /** A finger's tap on the red packet's picture, at a point of its 720-wide design. */
    private static void tapPicture(Dialog packet, int x, int y) {
        View picture = packet.findViewById(R.id.ho);
        int[] at = new int[2];
        picture.getLocationInWindow(at);
        float scale = picture.getWidth() / 720f;
        long time = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            packet.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(time, time, action, at[0] + x * scale, at[1] + y * scale, 0));
        }
        idle();
    }

    /** 首页's 推荐, its tabs tapped. */
    private Fragment recommendTab() {
        ((FragmentTabBar) main.findViewById(R.id.uc)).getChildAt(0).performClick();
        idle();
        Fragment feed = main.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.ub + ":0");
        ((FragmentTabBar) feed.getView().findViewById(R.id.ug)).getChildAt(1).performClick();
        idle();
        return feed.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.am + ":1");
    }

    /** The moments that 推荐 lists, by id. */
    private static List<String> shown(Fragment moments) {
        List<String> shown = new ArrayList<String>();
        RecyclerView list = (RecyclerView) moments.getView().findViewById(R.id.ac);
        for (MomentEntity moment : ((MomentAdapter) list.getAdapter()).getDataList()) {
            if (moment.getPrimaryId() != null) {
                shown.add(moment.getPrimaryId());
            }
        }
        return shown;
    }

    @Test
    public void wrongAccountsAndPasswordsAreRefusedThenTheCaptchaIsAsked() throws Exception {
        SVMainLoginActivity page = openPage(1);
        signIn(page, "13800000009", "123456");
        waitUntil(() -> "账号不存在".equals(ShadowToast.getTextOfLatestToast()));

        // a wrong password: the notice, then the offer of a new password, each time
        signIn(page, "13800000002", "654321");
        waitUntil(() -> hasDialogText("密码错误,请重新输入"));
        signIn(page, "13800000002", "654321");
        waitUntil(() -> hasDialogText("密码错误,是否忘记密码？"));
        ShadowDialog.getLatestDialog().dismiss();
        signIn(page, "13800000002", "654321");
        waitUntil(() -> hasDialogText("密码错误,是否忘记密码？"));
        assertEquals(3, StandIn.get().store().where("sign_in_failures", "userid", 1002).size());

        // after three, the server asks for the slider captcha, whose page opens
        signIn(page, "13800000002", "123456");
        Intent captcha = started(KgVerifyPopupActivity.class);
        assertTrue(captcha.getStringExtra("jsurl").endsWith("/v2/captcha"));
        assertFalse(UserSession.isLoggedIn());
    }

    @Test
    public void codeSignInRefusesAWrongCodeAndSignsInWithTheSentOne() throws Exception {
        SVMainLoginActivity page = openPage(0);
        ((EditText) page.findViewById(R.id.phone_login_phone)).setText("13800000003");
        page.findViewById(R.id.phone_login_get_code).performClick();
        waitUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        String code = StandIn.get().store().find("verify_codes", "mobile", "13800000003").get("code").getAsString();

        ((EditText) page.findViewById(R.id.phone_login_code)).setText("000000".equals(code) ? "111111" : "000000");
        page.findViewById(R.id.phone_login_button).performClick();
        waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(UserSession.isLoggedIn());

        ((EditText) page.findViewById(R.id.phone_login_code)).setText(code);
        page.findViewById(R.id.phone_login_button).performClick();
        waitUntil(() -> page.isFinishing() && "Momo".equals(UserSession.getNickName()));
        assertEquals(1003L, UserSession.getUserId());
    }

    @Test
    public void aNewNumberSignsUpAndCompletesItsProfile() throws Exception {
        // the cash activity runs: the completion page asks for an invite code
        Screens.runCashActivity(1, 5).addProperty("desc", "填写邀请码，和同学一起领现金红包");
        SVMainLoginActivity page = openPage(0);
        ((EditText) page.findViewById(R.id.phone_login_phone)).setText("13900000009");
        page.findViewById(R.id.phone_login_get_code).performClick();
        waitUntil(() -> StandIn.get().store().find("verify_codes", "mobile", "13900000009") != null);
        ((EditText) page.findViewById(R.id.phone_login_code)).setText(
                StandIn.get().store().find("verify_codes", "mobile", "13900000009").get("code").getAsString());
        page.findViewById(R.id.phone_login_button).performClick();
        waitUntil(() -> page.isFinishing() && UserSession.isLoggedIn());
        JsonObject account = StandIn.get().store().find("users", "mobile", "13900000009");
        assertEquals(account.get("userid").getAsLong(), UserSession.getUserId());

        // the main frame shows the cash activity (its red packet entry); a profile without a school: the completion page opens
        waitUntil(() -> main.findViewById(R.id.uf).isShown());
        CompleteUserInfoActivity complete = Robolectric.buildActivity(CompleteUserInfoActivity.class,
                started(CompleteUserInfoActivity.class)).setup().get();
        idle();
        // no sex yet; the invite field lies in its block
        assertEquals(-1, ((RadioGroup) complete.findViewById(R.id.h2)).getCheckedRadioButtonId());
        Rect block = new Rect();
        Rect field = new Rect();
        complete.findViewById(R.id.h6).getGlobalVisibleRect(block);
        assertTrue(complete.findViewById(R.id.h7).getGlobalVisibleRect(field) && block.contains(field));
        ((EditText) complete.findViewById(R.id.h1)).setText("新同学");
        tap(complete, R.id.h3);

        // the school picker, on the shipped schools
        tap(complete, R.id.h5);
        SVFragContainerActivity schools = Robolectric.buildActivity(SVFragContainerActivity.class,
                started(SVFragContainerActivity.class)).setup().get();
        RecyclerView list = (RecyclerView) schools.findViewById(R.id.ac);
        waitUntil(() -> list.getAdapter().getItemCount() > 0);
        ((EditText) schools.findViewById(R.id.b37)).setText("复旦");
        waitUntil(() -> findText(list, "复旦大学") != null);
        ((View) findText(list, "复旦大学").getParent()).performClick();
        idle();
        assertEquals("复旦大学", String.valueOf(((TextView) complete.findViewById(R.id.h5)).getText()));

        // the avatar: a picture from the picker, cropped
        PhotoListActivityTest.phonePicture(300, 300);
        tap(complete, R.id.h0);
        PhotoSelectActivity picker = PhotoListActivityTest.pickAndCrop(complete);
        assertEquals("相册", picker.getTopBar().getTitleTextView().getText().toString());

        // then the labels, from the server's list: 下一步 shows once the page is swiped up
        View next = complete.findViewById(R.id.h8);
        View form = (View) next.getParent().getParent();
        ScreenText.drag(form, 100, form.getHeight() - 10, 0, 20 - form.getHeight());
        idle();
        assertTrue(Screens.inView(next));
        tap(complete, R.id.h8);
        View labels = complete.findViewById(R.id.ja);
        waitUntil(() -> findText(labels, "开朗") != null);
        findText(labels, "开朗").performClick();
        tap(complete, R.id.r8);
        waitUntil(() -> complete.isFinishing());
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("新同学", account.get("nickname").getAsString());
        assertEquals("复旦大学", account.get("school").getAsString());
        assertEquals(1, account.get("sex").getAsInt());
        assertNotNull(StandIn.get().store().uploaded(account.get("pic").getAsString()));
        assertEquals("开朗", account.getAsJsonArray("label").get(0).getAsJsonObject().get("label_name").getAsString());

        // the user's page shows them
        AppNavigator.openMineHome(complete, UserSession.getUserId(), "test");
        SVFragContainerActivity home = Robolectric.buildActivity(SVFragContainerActivity.class,
                started(SVFragContainerActivity.class)).setup().get();
        TextView school = (TextView) home.findViewById(R.id.ayg);
        waitUntil(() -> "复旦大学".equals(String.valueOf(school.getText())));
        assertEquals("新同学", String.valueOf(((TextView) home.findViewById(R.id.ay9)).getText()));
        assertEquals("开朗", String.valueOf(((TextView) home.findViewById(R.id.ayr)).getText()));
    }

    @Test
    public void aNewDeviceIsCheckedByACodeToTheAccountsPhone() throws Exception {
        JsonArray devices = new JsonArray();
        devices.add("another-phone");
        StandIn.get().store().find("users", "userid", 1002).add("devices", devices);
        SVMainLoginActivity page = openPage(1);
        signIn(page, "13800000002", "123456");
        Intent check = started(NewDeviceVerifyActivity.class);

        // the page sends the code as it opens; its resend view says what it does until the answer
        ActivityController<NewDeviceVerifyActivity> opening = Robolectric.buildActivity(NewDeviceVerifyActivity.class, check).create();
        NewDeviceVerifyActivity verify = opening.get();
        assertEquals(verify.getString(R.string.vz, "0002"), String.valueOf(((TextView) verify.findViewById(R.id.a4y)).getText()));
        assertEquals(verify.getString(R.string.zk), String.valueOf(((TextView) verify.findViewById(R.id.a50)).getText()));
        opening.start().resume().visible();
        waitUntil(() -> StandIn.get().store().find("verify_codes", "mobile", "13800000002") != null);
        // titled by its job, the code's field above 确定
        assertEquals("新设备验证", verify.getTopBar().getTitleTextView().getText().toString());
        assertTrue(verify.findViewById(R.id.a4z).getBottom() <= verify.findViewById(R.id.a51).getTop());
        ((EditText) verify.findViewById(R.id.a4z)).setText(
                StandIn.get().store().find("verify_codes", "mobile", "13800000002").get("code").getAsString());
        verify.findViewById(R.id.a51).performClick();
        waitUntil(() -> verify.isFinishing() && UserSession.isLoggedIn());
        assertEquals(1002L, UserSession.getUserId());
        assertEquals(2, devices.size());
    }

    @Test
    public void otherAppsSignInButtonsShowTheirStandInsAnswers() throws Exception {
        SVMainLoginActivity page = openPage(1);
        ViewGroup others = (ViewGroup) page.findViewById(R.id.ax8);
        List<String> answers = new ArrayList<>();
        for (int i = 0; i < others.getChildCount(); i += 2) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            ShadowToast.reset();
            others.getChildAt(i).performClick();
            idle();
            answers.add(ShadowToast.getTextOfLatestToast());
        }
        // WeChat isn't installed, so the page leaves its button out; Weibo's and QQ's say they can't
        assertEquals(Arrays.asList("请先安装微博客户端", "授权失败"), answers);
        assertFalse(UserSession.isLoggedIn());
    }

    private static void signIn(SVMainLoginActivity page, String account, String password) {
        // the click guard takes a tap within 0.8 s of the last for a double tap
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((FXInputEditText) page.findViewById(R.id.auz)).setText(account);
        ((EditText) page.findViewById(R.id.av4)).setText(password);
        page.findViewById(R.id.av_).performClick();
    }

    private static boolean hasDialogText(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && findText(dialog.getWindow().getDecorView(), text) != null;
    }

    /** The view that shows the text, or null. */
    static TextView findText(View view, String text) {
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A tap well after the last one, which the click guards would take for a double tap. */
    private static void tap(Activity activity, int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        activity.findViewById(id).performClick();
        idle();
    }

    /** The login page, at its code (0) or account (1) sign-in, as a swipe brings it. */
    private SVMainLoginActivity openPage(int index) {
        SVMainLoginActivity page = Robolectric.buildActivity(SVMainLoginActivity.class, login.intent).setup().get();
        idle();
        ((ViewPager) page.findViewById(R.id.ax1)).setCurrentItem(index);
        idle();
        return page;
    }
}
