package com.zaltatro.fanxing.modul.setting.ui;

import static com.zaltatro.collegeshortvideo.Screens.started;
import static com.zaltatro.collegeshortvideo.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.method.TransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.ScreenText;
import com.zaltatro.collegeshortvideo.Screens;
import com.zaltatro.collegeshortvideo.common.BaseUIActivity;
import com.zaltatro.collegeshortvideo.coremodule.login.SVMainLoginActivity;
import com.zaltatro.collegeshortvideo.module.homepage.ui.HomePageFragment;
import com.zaltatro.collegeshortvideo.module.homepage.ui.MainFrameActivity;
import com.zaltatro.collegeshortvideo.module.homepage.widget.FragmentTabBar;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.modul.photo.ui.PhotoListActivityTest;
import com.zaltatro.fanxing.core.modul.photo.ui.PhotoSelectActivity;
import com.zaltatro.fanxing.core.modul.user.helper.UserHelper;
import com.zaltatro.fanxing.core.modul.user.ui.UpdateUserInfoActivity;
import com.zaltatro.fanxing.core.widget.FXInputEditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import server.StandIn;

/**
 * The settings screen and the pages it opens, each titled with its name: about, feedback (its
 * contact field in view), login for a logged-out user, and the account's phone changed from 我's
 * settings: the old number's code (a wrong one refused, the right one closing its page with no
 * failure shown), then the new number's (a wrong code and a taken number refused), after which the
 * new number signs in and the old one doesn't. Feedback and a video's report count
 * their pictures of 4; feedback shows its four pictures whole, and the logout dialog ends with its buttons.
 * An account without a password sets one from 账号与安全 and signs in with it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingScreensTest {

    private static int sessions;

    /**
     * The click guards keep their last click time across tests while each test's clock starts
     * anew: the clock moves on past every earlier test's, as a phone's does between two sessions.
     */
    @Before
    public void clockMovesOn() {
        ShadowSystemClock.advanceBy(Duration.ofDays(++sessions));
    }

    private static void pause() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void settingsOpensAboutFeedbackAndLogin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // As SettingMainActivity.start(context, true) builds it.
        Intent start = new Intent(app, SettingMainActivity.class).putExtra("extra_jump_main", true);
        SettingMainActivity settings = Robolectric.buildActivity(SettingMainActivity.class, start).setup().get();
        pause();
        assertEquals("设置", title(settings));
        // Logged out: the logout entry is hidden and the login text asks to log in.
        assertEquals(View.GONE, settings.findViewById(R.id.a7q).getVisibility());
        assertEquals(app.getString(R.string.abn), ((TextView) settings.findViewById(R.id.a80)).getText().toString());

        settings.findViewById(R.id.a7y).performClick();
        Intent about = shadowOf(settings).getNextStartedActivity();
        assertEquals(SettingAboutActivity.class.getName(), about.getComponent().getClassName());
        SettingAboutActivity aboutPage = Robolectric.buildActivity(SettingAboutActivity.class, about).setup().get();
        pause();
        // The install channel and the channel the package carries: none here, so the default 201.
        assertEquals("201:0", ((TextView) aboutPage.findViewById(R.id.a7m)).getText().toString());
        assertEquals("当前版本 1.0", ((TextView) aboutPage.findViewById(R.id.a7g)).getText().toString());
        assertEquals("关于我们", title(aboutPage));

        settings.findViewById(R.id.a7x).performClick();
        Intent feedback = shadowOf(settings).getNextStartedActivity();
        assertEquals(DKFeedBackActivity.class.getName(), feedback.getComponent().getClassName());
        DKFeedBackActivity feedbackPage = Robolectric.buildActivity(DKFeedBackActivity.class, feedback).setup().get();
        pause();
        assertTrue(!feedbackPage.isFinishing());
        assertEquals("意见反馈", title(feedbackPage));
        // the contact that the feedback needs shows, a line high
        EditText contact = feedbackPage.findViewById(R.id.tq);
        assertTrue(Screens.inView(contact) && contact.getHeight() >= contact.getLineHeight());
        assertPictureCount(feedbackPage);
        // four pictures of the phone picked through the add cell, each add cell and then the fourth
        // picture with its delete mark whole
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PhotoListActivityTest.phonePicture(240, 200);
        RecyclerView pictures = feedbackPage.findViewById(R.id.tn);
        for (int i = 0; i < 4; i++) {
            View add = pictures.getChildAt(i);
            assertTrue(Screens.inView(add));
            ScreenText.tap(add);
            ShadowActivity.IntentForResult pick = shadowOf(feedbackPage).getNextStartedActivityForResult();
            PhotoSelectActivity picker = Robolectric.buildActivity(PhotoSelectActivity.class, pick.intent).setup().get();
            PhotoListActivityTest.tapPhoto(picker);
            shadowOf(feedbackPage).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
            pause();
        }
        assertEquals("4", ((TextView) feedbackPage.findViewById(R.id.to)).getText().toString());
        ViewGroup fourth = (ViewGroup) pictures.getChildAt(3);
        assertTrue(Screens.inView(fourth) && Screens.inView(fourth.getChildAt(2)));

        pause();
        settings.findViewById(R.id.a7s).performClick();
        Intent login = shadowOf(settings).getNextStartedActivity();
        assertEquals(SVMainLoginActivity.class.getName(), login.getComponent().getClassName());
    }

    private static String title(BaseUIActivity page) {
        return page.getTopBar().getTitleTextView().getText().toString();
    }

    @Test
    public void loggedInUserOpensAccountAndLogsOut() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        signedIn(1001L);
        try {
            // 我, whose 编辑资料 shows the account's picture through the app's image loader and is
            // left with back; then 我's settings button opens 设置
            MainFrameActivity main = Screens.openMainFrame();
            ScreenText.tap(((FragmentTabBar) main.findViewById(R.id.uc)).getChildAt(4));
            View mine = ((HomePageFragment) main.getSupportFragmentManager().getFragments().get(0)).getChildFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.ub + ":3").getView();
            waitUntil(() -> mine.findViewById(R.id.ayk).isShown());
            ScreenText.tap(mine.findViewById(R.id.ayk));
            Robolectric.buildActivity(UpdateUserInfoActivity.class, started(UpdateUserInfoActivity.class)).setup().get().onBackPressed();
            ScreenText.tap(mine.findViewById(R.id.xz));
            SettingMainActivity settings = Robolectric.buildActivity(SettingMainActivity.class, started(SettingMainActivity.class)).setup().get();
            pause();
            assertEquals(View.VISIBLE, settings.findViewById(R.id.a7q).getVisibility());

            // the account page shows the account's phone and that it has a password
            settings.findViewById(R.id.a7s).performClick();
            Intent account = shadowOf(settings).getNextStartedActivity();
            assertEquals(SettingAdminAccountActivity.class.getName(), account.getComponent().getClassName());
            SettingAdminAccountActivity accountPage = Robolectric.buildActivity(SettingAdminAccountActivity.class, account).setup().get();
            TextView phone = (TextView) accountPage.findViewById(R.id.b20);
            waitUntil(() -> "138****0001".equals(String.valueOf(phone.getText())));
            assertEquals("修改", String.valueOf(((TextView) accountPage.findViewById(R.id.b22)).getText()));

            // its phone leads on to 更换手机号 and 验证原手机号, whose code field says what to type
            ScreenText.tap(accountPage.findViewById(R.id.b1z));
            SVCommonFragmentActivity change = Robolectric.buildActivity(SVCommonFragmentActivity.class, shadowOf(accountPage).getNextStartedActivity()).setup().get();
            pause();
            ScreenText.tap(Screens.find(change.getWindow().getDecorView(), Button.class, "更换手机号"));
            ShadowActivity.IntentForResult verifyRequest = shadowOf(change).getNextStartedActivityForResult();
            // the host keeps that start in its list of started screens too, which commonPage reads newest first
            assertEquals(SVGetValidateCodeFragment.class.getName(), shadowOf(change).getNextStartedActivity().getStringExtra("KEY_EXTRA_CLASS"));
            SVCommonFragmentActivity verify = Robolectric.buildActivity(SVCommonFragmentActivity.class, verifyRequest.intent).setup().get();
            pause();
            EditText code = ((FXInputEditText) verify.findViewById(R.id.aw9)).getEditText();
            assertTrue(Screens.inView(code));
            assertEquals("验证码", String.valueOf(code.getHint()));

            // a wrong code for the old phone is refused; its code passes with no failure shown and
            // 验证原手机号 closes under 更换手机号. There a wrong code and another account's number are
            // refused, and the new number with its code is bound, which 账号与安全 then shows
            ScreenText.tap(verify.findViewById(R.id.aw_));
            String old = sentCode("13800000001");
            code.setText(old.equals("000000") ? "111111" : "000000");
            ScreenText.tap(verify.findViewById(R.id.awa));
            waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
            code.setText(old);
            ScreenText.tap(verify.findViewById(R.id.awa));
            View bind = commonPage(SVBindPhoneFragment.class);
            waitUntil(verify::isFinishing);
            assertFalse(ShadowToast.showedToast("验证手机号失败"));
            // its result closes the first 更换手机号 step too, so back leads to 账号与安全 (handed on as
            // the system would: the host's receiveResult keys requests by component, which the
            // bind page's start, the same activity class, has since taken)
            change.onActivityResult(verifyRequest.requestCode, shadowOf(verify).getResultCode(), shadowOf(verify).getResultIntent());
            assertTrue(change.isFinishing() && !accountPage.isFinishing());
            FXInputEditText number = bind.findViewById(R.id.avd);
            FXInputEditText newCode = bind.findViewById(R.id.ave);
            number.setText("13900000011");
            ScreenText.tap(bind.findViewById(R.id.x9));
            String sent = sentCode("13900000011");
            newCode.setText(sent.equals("000000") ? "111111" : "000000");
            ScreenText.tap(Screens.find(bind, Button.class, "完成"));
            waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
            number.setText("13800000002");
            newCode.setText(sent);
            ScreenText.tap(Screens.find(bind, Button.class, "完成"));
            waitUntil(() -> "该手机号已绑定其他账号".equals(ShadowToast.getTextOfLatestToast()));
            number.setText("13900000011");
            ScreenText.tap(Screens.find(bind, Button.class, "完成"));
            waitUntil(() -> "手机号绑定成功".equals(ShadowToast.getTextOfLatestToast()));
            SettingAdminAccountActivity changed = Robolectric.buildActivity(SettingAdminAccountActivity.class,
                    started(SettingAdminAccountActivity.class)).setup().get();
            waitUntil(() -> "139****0011".equals(String.valueOf(((TextView) changed.findViewById(R.id.b20)).getText())));

            // Logging out is confirmed in a dialog, then the screen closes.
            pause();
            settings.findViewById(R.id.a7z).performClick();
            pause();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            // its two buttons side by side, the dialog ending with them
            View ok = dialog.findViewById(android.R.id.button1);
            View cancel = dialog.findViewById(android.R.id.button3);
            assertTrue(Screens.inView(ok) && Screens.inView(cancel));
            assertEquals(Screens.rect(cancel).top, Screens.rect(ok).top);
            assertEquals(Screens.rect(dialog.getWindow().getDecorView()).bottom, Screens.rect(ok).bottom);
            dialog.findViewById(android.R.id.button1).performClick();
            pause();
            assertFalse(UserSession.isLoggedIn());
            assertNull(UserHelper.getSavedUser(app));
            assertTrue(settings.isFinishing());

            // the old number no longer signs in with the account's password, the new one does
            passwordSignIn("13800000001");
            waitUntil(() -> "账号不存在".equals(ShadowToast.getTextOfLatestToast()) && !UserSession.isLoggedIn());
            SVMainLoginActivity login = passwordSignIn("13900000011");
            waitUntil(() -> login.isFinishing() && UserSession.getUserId() == 1001L);
        } finally {
            UserSession.clear();
        }
    }

    /** The code that the stand-in sent to the mobile, waiting for it. */
    private static String sentCode(String mobile) throws Exception {
        waitUntil(() -> StandIn.get().store().find("verify_codes", "mobile", mobile) != null);
        return StandIn.get().store().find("verify_codes", "mobile", mobile).get("code").getAsString();
    }

    /** 设置's login, opened signed out, its password page sent with the mobile and the password. */
    private static SVMainLoginActivity passwordSignIn(String mobile) throws Exception {
        ScreenText.tap(Robolectric.buildActivity(SettingMainActivity.class, new Intent()).setup().get().findViewById(R.id.a7s));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        SVMainLoginActivity login = Robolectric.buildActivity(SVMainLoginActivity.class, started(SVMainLoginActivity.class)).setup().get();
        ((ViewPager) login.findViewById(R.id.ax1)).setCurrentItem(1);
        pause();
        ((FXInputEditText) login.findViewById(R.id.auz)).setText(mobile);
        ((EditText) login.findViewById(R.id.av4)).setText("123456");
        ScreenText.tap(login.findViewById(R.id.av_));
        return login;
    }

    /** Signed in on the server stand-in, the login saved as the app saves it. */
    private static void signedIn(long user) {
        String token = StandIn.get().store().signIn(user);
        UserSession.login(user, token);
        UserSession.setUserId(user);
        UserHelper.saveKugouLogin(RuntimeEnvironment.getApplication(), user, token);
    }

    @Test
    public void anAccountWithoutAPasswordSetsOneThenSignsInWithIt() throws Exception {
        // 1003 without a password, as a sign-up by code leaves an account
        StandIn.get().store().find("users", "userid", 1003).addProperty("password", "");
        signedIn(1003L);
        try {
            // 账号与安全's 登录密码 设置: the phone checked by its code, then 设置密码
            SettingMainActivity settings = Robolectric.buildActivity(SettingMainActivity.class, new Intent()).setup().get();
            ScreenText.tap(Screens.find(accountPage(settings, "设置").getWindow().getDecorView(), TextView.class, "登录密码"));
            View check = commonPage(SVBindPhoneFragment.class);
            ((FXInputEditText) check.findViewById(R.id.avd)).setText("13800000003");
            ScreenText.tap(check.findViewById(R.id.x9));
            ((FXInputEditText) check.findViewById(R.id.ave)).setText(sentCode("13800000003"));
            ScreenText.tap(Screens.find(check, Button.class, "下一步"));
            View set = commonPage(SVModifyPwdFragment.class);
            // each field says what it takes; the password typed shows masked until its 显示 is ticked
            int[][] fields = {{R.id.aza, R.id.azc}, {R.id.aze, R.id.azg}};
            String[] hints = {"新密码", "确认新密码"};
            for (int i = 0; i < fields.length; i++) {
                EditText field = ((FXInputEditText) set.findViewById(fields[i][0])).getEditText();
                assertEquals(hints[i], String.valueOf(field.getHint()));
                field.setText("abc123");
                assertEquals("\u2022\u2022\u2022\u2022\u2022\u2022", shown(field));
                ScreenText.tap(set.findViewById(fields[i][1]));
                assertEquals("abc123", shown(field));
            }
            // a confirmation unlike the password is refused
            EditText confirm = ((FXInputEditText) set.findViewById(R.id.aze)).getEditText();
            confirm.setText("abc124");
            ScreenText.tap(Screens.find(set, Button.class, "确定"));
            assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
            confirm.setText("abc123");
            ScreenText.tap(Screens.find(set, Button.class, "确定"));

            // signed out and back at 设置, whose login takes the new password; 登录密码 then offers 修改
            settings = Robolectric.buildActivity(SettingMainActivity.class, started(SettingMainActivity.class)).setup().get();
            assertFalse(UserSession.isLoggedIn());
            ScreenText.tap(settings.findViewById(R.id.a7s));
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
            SVMainLoginActivity login = Robolectric.buildActivity(SVMainLoginActivity.class, started(SVMainLoginActivity.class)).setup().get();
            ((ViewPager) login.findViewById(R.id.ax1)).setCurrentItem(1);
            pause();
            ((FXInputEditText) login.findViewById(R.id.auz)).setText("13800000003");
            ((EditText) login.findViewById(R.id.av4)).setText("abc123");
            ScreenText.tap(login.findViewById(R.id.av_));
            waitUntil(() -> login.isFinishing() && UserSession.getUserId() == 1003L);
            accountPage(Robolectric.buildActivity(SettingMainActivity.class, new Intent()).setup().get(), "修改");
        } finally {
            UserSession.clear();
        }
    }

    /** The field's text as it draws it. */
    private static String shown(EditText field) {
        TransformationMethod method = field.getTransformationMethod();
        return method == null ? field.getText().toString() : method.getTransformation(field.getText(), field).toString();
    }

    /** 设置's 账号与安全, once it has read the account's phone and its 登录密码 reads as given. */
    private static SettingAdminAccountActivity accountPage(SettingMainActivity settings, String password) throws Exception {
        ScreenText.tap(settings.findViewById(R.id.a7s));
        SettingAdminAccountActivity page = Robolectric.buildActivity(SettingAdminAccountActivity.class,
                started(SettingAdminAccountActivity.class)).setup().get();
        TextView phone = page.findViewById(R.id.b20);
        waitUntil(() -> "138****0003".equals(String.valueOf(phone.getText()))
                && password.equals(String.valueOf(((TextView) page.findViewById(R.id.b22)).getText())));
        return page;
    }

    /** The view of the page that the common fragment screen, started by the app, shows. */
    private static View commonPage(Class<? extends Fragment> page) throws Exception {
        SVCommonFragmentActivity screen = Robolectric.buildActivity(SVCommonFragmentActivity.class,
                started(SVCommonFragmentActivity.class)).setup().get();
        pause();
        Fragment shown = screen.getSupportFragmentManager().findFragmentById(R.id.avp);
        assertEquals(page, shown.getClass());
        return shown.getView();
    }

    @Test
    public void userReportOpensForAVideo() {
        Application app = RuntimeEnvironment.getApplication();
        AppNavigator.openUserReport(app, "123", 1);
        Intent start = shadowOf(app).getNextStartedActivity();
        DKUserReportActivity report = Robolectric.buildActivity(DKUserReportActivity.class, start).setup().get();
        pause();
        assertTrue(!report.isFinishing());
        assertPictureCount(report);
    }

    /** The page's picture count reads 0 of its 4 pictures. */
    private static void assertPictureCount(BaseUIActivity page) {
        TextView count = page.findViewById(R.id.to);
        assertEquals("0", count.getText().toString());
        assertTrue(Screens.inView(count));
        assertTrue(Screens.inView(ScreenText.find(page.getWindow().getDecorView(), "/4").get(0)));
    }
}
