package com.zaltatro.collegeshortvideo.coremodule.aboutme;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.SVFragContainerActivity;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.modul.liveroom.event.FollowChangeEvent;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Following a user (FollowHelper posts a FollowChangeEvent) turns the button on the user's profile to followed. */
@RunWith(RobolectricTestRunner.class)
public class ProfileFollowStateTest {

    @Test
    public void followShowsOnProfileButton() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AppNavigator.openMineHome(host, 1001L, "test");
        Intent intent = shadowOf(host).getNextStartedActivity();
        SVFragContainerActivity activity = Robolectric.buildActivity(SVFragContainerActivity.class, intent).setup().get();
        TextView nickname = (TextView) activity.findViewById(R.id.ay9);
        for (int i = 0; i < 100 && !"林小夏".equals(String.valueOf(nickname.getText())); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // the stand-in's user 1001
        assertEquals("林小夏", String.valueOf(nickname.getText()));

        EventBus.getDefault().post(new FollowChangeEvent(1, 1001L));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("已关注", String.valueOf(((TextView) activity.findViewById(R.id.axq)).getText()));
    }
}
