package com.zaltatro.collegeshortvideo.coremodule.login;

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
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.module.homepage.ui.MainFrameActivity;
import com.zaltatro.collegeshortvideo.module.homepage.widget.FragmentTabBar;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.modul.user.helper.UserHelper;
import com.zaltatro.fanxing.core.modul.user.session.UserInfoManager;
import com.zaltatro.fanxing.core.modul.user.ui.NewDeviceVerifyActivity;
import com.zaltatro.fanxing.core.widget.FXInputEditText;
import com.zaltatro.fanxing.modul.verifycode.ui.KgVerifyPopupActivity;
import com.zaltatro.fanxing.splash.ui.SplashActivity;
import com.google.gson.JsonArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.StandIn;

/**
 * Signing in from the 我 tab as a guest, on the server stand-in's accounts (sample password
 * 123456): the login page's account and code sign-ins, and the token sign-in of the next start.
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
        ((FXInputEditText) page.findViewById(R.id.auz)).setText("13800000001");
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
    public void aNewDeviceIsCheckedByACodeToTheAccountsPhone() throws Exception {
        JsonArray devices = new JsonArray();
        devices.add("another-phone");
        StandIn.get().store().find("users", "userid", 1002).add("devices", devices);
        SVMainLoginActivity page = openPage(1);
        signIn(page, "13800000002", "123456");
        Intent check = started(NewDeviceVerifyActivity.class);

        NewDeviceVerifyActivity verify = Robolectric.buildActivity(NewDeviceVerifyActivity.class, check).setup().get();
        assertEquals(verify.getString(R.string.vz, "0002"), String.valueOf(((TextView) verify.findViewById(R.id.a4y)).getText()));
        verify.findViewById(R.id.a50).performClick();
        waitUntil(() -> StandIn.get().store().find("verify_codes", "mobile", "13800000002") != null);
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
        return dialog != null && dialog.isShowing() && findText(dialog.getWindow().getDecorView(), text);
    }

    private static boolean findText(View view, String text) {
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (findText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The login page, at its code (0) or account (1) sign-in, as a swipe brings it. */
    private SVMainLoginActivity openPage(int index) {
        SVMainLoginActivity page = Robolectric.buildActivity(SVMainLoginActivity.class, login.intent).setup().get();
        idle();
        ((ViewPager) page.findViewById(R.id.ax1)).setCurrentItem(index);
        idle();
        return page;
    }

    /** The next screen of the class that the app starts, waiting for it. */
    static Intent started(Class<? extends Activity> screen) throws InterruptedException {
        Intent[] found = new Intent[1];
        waitUntil(() -> {
            Intent next;
            while (found[0] == null && (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                found[0] = screen.getName().equals(next.getComponent().getClassName()) ? next : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
