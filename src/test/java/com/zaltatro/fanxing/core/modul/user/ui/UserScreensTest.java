package com.zaltatro.fanxing.core.modul.user.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.zaltatro.collegeshortvideo.coremodule.aboutme.entity.SVMineHomeEntity;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.base.AppNavigator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The account pages the login and profile open: new-device verification, password retrieval,
 * phone binding, the talent application and profile editing.
 */
@RunWith(RobolectricTestRunner.class)
public class UserScreensTest {

    @After
    public void logout() {
        UserSession.clear();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(activity.isFinishing());
        return activity;
    }

    @Test
    public void newDeviceVerifyOpens() {
        Application app = RuntimeEnvironment.getApplication();
        AppNavigator.openNewDeviceVerify(app, "13800138000", "13800138000", "0123456789abcdef0123456789abcdef");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(NewDeviceVerifyActivity.class.getName(), intent.getComponent().getClassName());
        open(NewDeviceVerifyActivity.class, intent);
    }

    @Test
    public void retrievePasswordOpens() {
        open(RetrievepwdActivity.class, new Intent(RuntimeEnvironment.getApplication(), RetrievepwdActivity.class));
    }

    @Test
    public void bindPhoneOpensFromTheAuthFlow() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BindPhoneActivity.class);
        intent.putExtra("is_from_zmauth_source", true);
        open(BindPhoneActivity.class, intent);
    }

    @Test
    public void talentApplicationOpens() {
        UserSession.login(1001L, "token");
        UserSession.setUserId(2002L);
        open(DaRenIndentifyActivity.class, new Intent(RuntimeEnvironment.getApplication(), DaRenIndentifyActivity.class));
    }

    @Test
    public void updateUserInfoOpens() {
        Application app = RuntimeEnvironment.getApplication();
        UserSession.login(1001L, "token");
        UserSession.setUserId(2002L);
        // As AppNavigator.openUserInfoUpdate builds it from the profile header.
        Intent intent = new Intent(app, UpdateUserInfoActivity.class);
        intent.putExtra("userinfo", new SVMineHomeEntity());
        open(UpdateUserInfoActivity.class, intent);
    }
}
