package com.zaltatro.fanxing.modul.setting.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.core.common.base.AppNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The common fragment screen with the account pages the app opens in it: bind phone, change
 * password and set password.
 */
@RunWith(RobolectricTestRunner.class)
public class SVCommonFragmentActivityTest {

    private static Fragment open(Class<? extends Fragment> expected) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = shadowOf(app).getNextStartedActivity();
        SVCommonFragmentActivity activity = Robolectric.buildActivity(SVCommonFragmentActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.avp);
        assertNotNull(fragment);
        assertEquals(expected, fragment.getClass());
        assertNotNull(fragment.getView());
        return fragment;
    }

    @Test
    public void bindPhonePageOpens() {
        AppNavigator.openBindPhone(RuntimeEnvironment.getApplication(), "绑定手机", 1, "");
        open(SVBindPhoneFragment.class);
    }

    @Test
    public void bindPhoneOpensOnTheDragScreen() {
        Application app = RuntimeEnvironment.getApplication();
        AppNavigator.openBindPhoneDrag(app, "绑定手机", 1, "");
        Intent intent = shadowOf(app).getNextStartedActivity();
        SVCommonDragFragmentActivity activity = Robolectric.buildActivity(SVCommonDragFragmentActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.avp);
        assertEquals(SVBindPhoneFragment.class, fragment.getClass());
        assertNotNull(fragment.getView());
    }

    @Test
    public void changePasswordPageOpens() {
        AppNavigator.openChangePassword(RuntimeEnvironment.getApplication());
        open(SVUpdatePwdFragment.class);
    }

    @Test
    public void setPasswordPageOpens() {
        AppNavigator.openSetPassword(RuntimeEnvironment.getApplication());
        open(SVModifyPwdFragment.class);
    }
}
