package com.zaltatro.fanxing.modul.auth.ui;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The report-sent page as AppNavigator.openAuthReport opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthReportSuccessActivityTest {

    @Test
    public void reportSuccessOpens() {
        Intent intent = AuthReportSuccessActivity.createIntent(RuntimeEnvironment.getApplication(), "举报成功", true, 1);
        AuthReportSuccessActivity page = Robolectric.buildActivity(AuthReportSuccessActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(page.isFinishing());
    }
}
