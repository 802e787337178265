package com.zaltatro.fanxing.core.modul.user.session;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Looper;

import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.protocol.LocalApi;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

/**
 * P2: the user's profile that refresh loads after a login becomes the session's current user,
 * which the app reads back (the server is one on this machine, named by the downloaded config).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserInfoManagerTest {

    @After
    public void logout() {
        UserInfoManager.getInstance().clear();
        UserSession.clear();
    }

    @Test
    public void refreshedUserBecomesTheSessionsUser() throws Exception {
        Map<String, String> answers = new HashMap<String, String>();
        answers.put("get_login_user_info", "{\"userId\":2002,\"kugouId\":1001,\"nickName\":\"小明\",\"userSchool\":\"北京大学\"}");
        answers.put("get_ext_user_info", "{\"vip\":1}");
        LocalApi api = new LocalApi(answers);
        Map<String, String> paths = new HashMap<String, String>();
        paths.put("api.mfanxing.get_login_user_info", "/mfanxing/get_login_user_info");
        paths.put("api.mfanxing.get_ext_user_info", "/mfanxing/get_ext_user_info");
        api.pointConfig(paths);

        // as a login does: the user's id, then the refresh
        UserInfoManager.getInstance().setUserId(2002L);
        UserInfoManager.getInstance().refresh();
        for (int i = 0; i < 500 && UserSession.getCurrentUser() == null; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        api.close();

        assertEquals("小明", UserSession.getNickName());
        assertEquals("北京大学", UserSession.getCurrentUser().getSchool());
        assertEquals(2002L, UserSession.getCurrentUser().getUserId());
    }
}
