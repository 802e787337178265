package com.zaltatro.collegeshortvideo.coremodule.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import java.time.Duration;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.core.common.base.AppNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The login page opens as AppNavigator.openLoginPage opens it; its tabs switch the pager. */
@RunWith(RobolectricTestRunner.class)
public class SVMainLoginActivityTest {

    @Test
    public void opensWithTabsAndSwitchesToAccountLogin() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AppNavigator.openLoginPage(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(SVMainLoginActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<SVMainLoginActivity> controller =
                Robolectric.buildActivity(SVMainLoginActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        SVMainLoginActivity activity = controller.get();

        TextView protocol = (TextView) activity.findViewById(R.id.ax9);
        assertTrue(protocol.getText().toString().contains("用户服务协议"));
        ViewPager pager = (ViewPager) activity.findViewById(R.id.ax1);
        assertEquals(2, pager.getAdapter().getCount());
        // the form is on screen below the tabs: the spacer takes only the room the page gives it
        assertTrue(pager.getHeight() > 0);
        assertTrue(activity.findViewById(R.id.phone_login_phone).getHeight() > 0);

        // a phone has been up for a while, and the last tap (the click guard keeps it across
        // screens) was long ago; a click within a second of it is taken as a double tap
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(30));
        activity.findViewById(R.id.ax5).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
    }
}
