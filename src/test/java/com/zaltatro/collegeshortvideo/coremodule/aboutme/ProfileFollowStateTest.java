/*
 * One Robolectric test signs in user 1003 and opens 1001's page by building
 * SVFragContainerActivity from the intent of AppNavigator.openMineHome. It waits for the header
 * name before reading the follow button, taps the R.id.ayz control, and polls until the button's
 * text changes. It then checks through FeedsApi.follows that StandIn's store records 1003
 * following 1001. The @After step clears UserSession.
 */
package com.zaltatro.collegeshortvideo.coremodule.aboutme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.SVFragContainerActivity;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.base.AppNavigator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import server.FeedsApi;
import server.StandIn;

/** Following a user from the user's page (FollowHelper posts a FollowChangeEvent) turns its button to followed. */
@RunWith(RobolectricTestRunner.class)
public class ProfileFollowStateTest {

    @After
    public void signOut() {
        UserSession.clear();
    }

    @Test
    public void followShowsOnProfileButton() throws Exception {
        UserSession.login(1003L, StandIn.get().store().signIn(1003L));
        UserSession.setUserId(1003L);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AppNavigator.openMineHome(host, 1001L, "test");
        Intent intent = shadowOf(host).getNextStartedActivity();
        SVFragContainerActivity activity = Robolectric.buildActivity(SVFragContainerActivity.class, intent).setup().get();
        TextView nickname = (TextView) activity.findViewById(R.id.ay9);
        TextView follow = (TextView) activity.findViewById(R.id.axq);
        // Waiting for the loaded name first means the button's text is read only after the profile
        // has arrived.
        for (int i = 0; i < 100 && !"林小夏".equals(String.valueOf(nickname.getText())); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("关注", String.valueOf(follow.getText()));

        // Moving the main looper's clock 3 s on keeps the click from being taken as a double tap
        // right after an earlier one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        activity.findViewById(R.id.ayz).performClick();
        for (int i = 0; i < 100 && !"已关注".equals(String.valueOf(follow.getText())); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("已关注", String.valueOf(follow.getText()));
        // Confirms that the follow reached the store, not just the button's label.
        assertTrue(FeedsApi.follows(StandIn.get().store(), 1003L, 1001L));
    }
}
