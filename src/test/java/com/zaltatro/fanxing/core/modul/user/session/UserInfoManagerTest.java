package com.zaltatro.fanxing.core.modul.user.session;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import com.zaltatro.fanxing.core.common.account.UserSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import server.StandIn;

/**
 * The user's profile that refresh loads after a login (from the server stand-in's users)
 * becomes the session's current user, which the app reads back.
 */
@RunWith(RobolectricTestRunner.class)
public class UserInfoManagerTest {

    @After
    public void logout() {
        UserInfoManager.getInstance().clear();
        UserSession.clear();
    }

    @Test
    public void refreshedUserBecomesTheSessionsUser() throws Exception {
        // as a login does: the session's token, the user's id, then the refresh
        UserSession.login(1002L, StandIn.get().store().signIn(1002L));
        UserInfoManager.getInstance().setUserId(1002L);
        UserInfoManager.getInstance().refresh();
        for (int i = 0; i < 500 && UserSession.getCurrentUser() == null; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertEquals("阿杰同学", UserSession.getNickName());
        assertEquals("北京大学", UserSession.getCurrentUser().getSchool());
        assertEquals(1002L, UserSession.getCurrentUser().getUserId());
    }
}
