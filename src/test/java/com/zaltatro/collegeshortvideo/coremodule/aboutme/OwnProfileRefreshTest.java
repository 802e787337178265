package com.zaltatro.collegeshortvideo.coremodule.aboutme;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.SVFragContainerActivity;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.modul.user.session.UserInfoManager;
import com.zaltatro.fanxing.core.protocol.LocalApi;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/** The profile that UserInfoManager.refresh loads (it posts a UserInfoChangedEvent) shows in the own profile's header. */
@RunWith(RobolectricTestRunner.class)
public class OwnProfileRefreshTest {

    @After
    public void logout() {
        UserInfoManager.getInstance().clear();
        UserSession.clear();
    }

    @Test
    public void refreshedNameShowsOnOwnProfile() throws Exception {
        UserSession.login(1001L, "token");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AppNavigator.openMineHome(host, 1001L, "test");
        Intent intent = shadowOf(host).getNextStartedActivity();
        SVFragContainerActivity activity = Robolectric.buildActivity(SVFragContainerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Map<String, String> answers = new HashMap<String, String>();
        answers.put("get_login_user_info", "{\"userId\":2002,\"kugouId\":1001,\"nickName\":\"小明\"}");
        LocalApi api = new LocalApi(answers);
        Map<String, String> paths = new HashMap<String, String>();
        paths.put("api.mfanxing.get_login_user_info", "/mfanxing/get_login_user_info");
        api.pointConfig(paths);
        UserInfoManager.getInstance().setUserId(2002L);
        UserInfoManager.getInstance().refresh();
        TextView nickname = (TextView) activity.findViewById(R.id.ay9);
        for (int i = 0; i < 100 && UserSession.getCurrentUser() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        api.close();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("小明", String.valueOf(nickname.getText()));
    }
}
