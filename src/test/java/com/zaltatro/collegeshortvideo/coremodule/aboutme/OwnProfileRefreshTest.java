/*
 * Two Robolectric tests open user 1001's own page by passing the intent from
 * AppNavigator.openMineHome to a built SVFragContainerActivity, with the profile served from
 * StandIn's store. Each test signs in through UserSession.login with the store's sign-in result
 * before opening the page. The first test edits the stored nickname and calls
 * UserInfoManager.refresh, then polls the header with waitFor until the new name shows. The second
 * test deletes the user's row before opening, so the profile load fails, and then checks the
 * school set in the session. The @After step clears UserInfoManager and UserSession, so one test's
 * signed-in state never reaches the next.
 */
package com.zaltatro.collegeshortvideo.coremodule.aboutme;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.Screens;
import com.zaltatro.collegeshortvideo.common.SVFragContainerActivity;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.modul.user.session.UserInfoManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StandIn;

/**
 * The profile that UserInfoManager.refresh loads (it posts a UserInfoChangedEvent) shows in the own
 * profile's header: a name changed on the server shows there. A load of the own profile that fails,
 * with none kept from before, leaves the signed-in user's school as it was.
 */
@RunWith(RobolectricTestRunner.class)
public class OwnProfileRefreshTest {

    @After
    public void logout() {
        // Both hold the signed-in user at class level, so without these calls the next test in the
        // same process would start already signed in.
        UserInfoManager.getInstance().clear();
        UserSession.clear();
    }

    @Test
    public void refreshedNameShowsOnOwnProfile() throws Exception {
        UserSession.login(1001L, StandIn.get().store().signIn(1001L));
        UserSession.setUserId(1001L);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AppNavigator.openMineHome(host, 1001L, "test");
        // The plain host only records the intent it was asked to start, and the page is built from
        // that same intent.
        Intent intent = shadowOf(host).getNextStartedActivity();
        SVFragContainerActivity activity = Robolectric.buildActivity(SVFragContainerActivity.class, intent).setup().get();
        TextView nickname = (TextView) activity.findViewById(R.id.ay9);
        waitFor(nickname, "林小夏");

        // The stored JSON row is changed in place, so the next profile load the page makes returns
        // the new nickname.
        StandIn.get().store().find("users", "userid", 1001).addProperty("nickname", "小夏");
        UserInfoManager.getInstance().setUserId(1001L);
        UserInfoManager.getInstance().refresh();
        waitFor(nickname, "小夏");
        // waitFor gives up silently after its tries, so this assert is what fails if the name
        // never arrives.
        assertEquals("小夏", String.valueOf(nickname.getText()));
    }

    @Test
    public void failedOwnProfileKeepsTheSession() throws Exception {
        UserSession.login(1001L, StandIn.get().store().signIn(1001L));
        UserSession.setUserId(1001L);
        UserSession.setSchool("中山大学");
        // the server no longer finds the profile: /user/home fails
        StandIn.get().store().list("users").remove(StandIn.get().store().find("users", "userid", 1001));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AppNavigator.openMineHome(host, 1001L, "test");
        Intent intent = shadowOf(host).getNextStartedActivity();
        SVFragContainerActivity activity = Robolectric.buildActivity(SVFragContainerActivity.class, intent).setup().get();
        View edit = activity.findViewById(R.id.ayk);
        // The school is read only once the edit control on the page is visible.
        Screens.waitUntil(() -> edit.getVisibility() == View.VISIBLE);
        assertEquals("中山大学", UserSession.getSchool());
    }

    /**
     * Polls at most 100 times, 50 ms apart (about 5 s), and idles the main looper after each sleep
     * so callbacks posted to the main thread run; it stops early on a match and never fails by
     * itself.
     */
    private static void waitFor(TextView view, String text) throws InterruptedException {
        for (int i = 0; i < 100 && !text.equals(String.valueOf(view.getText())); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
