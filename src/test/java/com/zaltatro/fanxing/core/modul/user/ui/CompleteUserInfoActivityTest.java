package com.zaltatro.fanxing.core.modul.user.ui;

import static com.zaltatro.collegeshortvideo.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.ScreenText;
import com.zaltatro.collegeshortvideo.Screens;
import com.zaltatro.collegeshortvideo.common.SVFragContainerActivity;
import com.zaltatro.collegeshortvideo.module.homepage.protocol2.LabelCategoryProtocol;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.modul.user.entity.LabelCategoryEntity;
import com.zaltatro.fanxing.core.modul.user.entity.UserLabelEntity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import server.StandIn;

/**
 * The profile completion a new user is sent to: name, gender and school first, then the labels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CompleteUserInfoActivityTest {

    @After
    public void logout() {
        UserSession.clear();
        LabelCategoryProtocol.getCategories().clear();
    }

    private static void tap(CompleteUserInfoActivity activity, int id) {
        // the last tap (the click guard keeps it across screens) was long ago
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(1));
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void schoolAndNameLeadToTheLabelPage() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        UserSession.login(1001L, StandIn.get().store().signIn(1001L));
        UserSession.setUserId(1001L);
        UserSession.setKugouNickname("小明");
        // the label categories the app loaded at start
        LabelCategoryEntity sports = new LabelCategoryEntity("运动", "");
        sports.addHobby(new UserLabelEntity(1, "运动", "篮球", ""));
        LabelCategoryProtocol.getCategories().add(sports);
        // a cash activity runs, which the main frame shows (its red packet entry): the page asks for an invite code
        Screens.runCashActivity(1, 1);
        View cash = Screens.openMainFrame().findViewById(R.id.uf);
        waitUntil(() -> cash.isShown());

        // as the main frame opens it for a user who came with an invite link
        AppNavigator.openCompleteUserInfo(app, null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        CompleteUserInfoActivity activity = Robolectric.buildActivity(CompleteUserInfoActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ViewPager pager = activity.findViewById(R.id.gz);
        assertEquals(0, pager.getCurrentItem());
        assertEquals("完善资料", activity.getTopBar().getTitleTextView().getText().toString());
        // the avatar chooser: a picture's size, with its word
        View avatar = activity.findViewById(R.id.h0);
        assertTrue(Screens.inView(avatar) && avatar.getHeight() >= 48 * activity.getResources().getDisplayMetrics().density);
        assertTrue(Screens.inView(ScreenText.waitFor((View) avatar.getParent(), "设置头像").get(0)));

        // the school row opens the school picker; its city (选择城市) lists the provinces beside the
        // chosen one's cities, each a row of its own that reads on its ground as drawn
        tap(activity, R.id.h5);
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(SVFragContainerActivity.class.getName(), picker.getComponent().getClassName());
        SVFragContainerActivity schools = Robolectric.buildActivity(SVFragContainerActivity.class, picker).setup().get();
        ScreenText.tap(schools.findViewById(R.id.b32));
        View lists = shadowOf(app).getLatestPopupWindow().getContentView();
        ScreenText.tap(ScreenText.waitFor(lists.findViewById(R.id.auj), "广东省").get(0));
        for (int[] list : new int[][]{{R.id.auj, R.id.auf}, {R.id.auk, R.id.aub}}) {
            RecyclerView rows = lists.findViewById(list[0]);
            assertEquals(rows.getAdapter().getItemCount(), rows.getChildCount());
            for (int i = 0; i < rows.getChildCount(); i++) {
                TextView name = rows.getChildAt(i).findViewById(list[1]);
                assertTrue(name.getText() + " reads", Screens.inView(name) && Screens.contrast(lists.getRootView(), name) >= 3);
            }
        }
        ScreenText.tap(ScreenText.waitFor(lists.findViewById(R.id.auk), "广州市").get(0));
        assertEquals("广州市", String.valueOf(((TextView) schools.findViewById(R.id.b32)).getText()));
        // its school posts the choice to the completion page
        ScreenText.tap(ScreenText.waitFor(schools.findViewById(R.id.ac), "中山大学").get(0));
        assertTrue(schools.isFinishing());
        assertEquals("中山大学", String.valueOf(((TextView) activity.findViewById(R.id.h5)).getText()));
        // reopened, the picker holds it on top (当前学校); a city still lists each of its schools below
        tap(activity, R.id.h5);
        SVFragContainerActivity again = Robolectric.buildActivity(SVFragContainerActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        ScreenText.waitFor(again.findViewById(R.id.ac), "当前学校");
        ScreenText.tap(again.findViewById(R.id.b32));
        View cities = shadowOf(app).getLatestPopupWindow().getContentView();
        ScreenText.tap(ScreenText.waitFor(cities.findViewById(R.id.auj), "北京市").get(0));
        ScreenText.tap(ScreenText.waitFor(cities.findViewById(R.id.auk), "北京市").get(0));
        ScreenText.tap(ScreenText.waitFor(again.findViewById(R.id.ac), "中国人民大学").get(0));
        assertEquals("中国人民大学", String.valueOf(((TextView) activity.findViewById(R.id.h5)).getText()));

        assertTrue(activity.findViewById(R.id.h7).isShown());
        ((EditText) activity.findViewById(R.id.h7)).setText("ABC123");

        // the next step's button holds its word
        assertEquals("下一步", String.valueOf(((TextView) activity.findViewById(R.id.h8).findViewById(R.id.h9)).getText()));
        tap(activity, R.id.h8);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("我的标签", activity.getTopBar().getTitleTextView().getText().toString());
        // the labels and 完成 read on the page
        View page = activity.getWindow().getDecorView();
        for (TextView word : new TextView[]{ScreenText.waitFor(activity.findViewById(R.id.ja), "篮球").get(0),
                ScreenText.waitFor(activity.findViewById(R.id.r8), "完成").get(0)}) {
            // as drawn, once the page has laid out its new rows
            assertTrue(word.getText() + " reads", Screens.contrast(page, word) >= 3 && Screens.inView(word));
        }

        // skipping the labels still hands the invite code to the server
        activity.getTopBar().getMoreTextView().performClick();
        waitUntil(() -> "ABC123".equals(invitedCode()));
    }

    @Test
    public void pageComesBackInANewProcessBeforeTheSignIn() {
        Application app = RuntimeEnvironment.getApplication();
        UserSession.login(1001L, StandIn.get().store().signIn(1001L));
        UserSession.setUserId(1001L);
        AppNavigator.openCompleteUserInfo(app, null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        Bundle saved = new Bundle();
        Robolectric.buildActivity(CompleteUserInfoActivity.class, intent).setup().pause().stop().saveInstanceState(saved).destroy();
        // the system ended the app in the background; the new process holds no session until a sign-in
        UserSession.clear();
        CompleteUserInfoActivity activity = Robolectric.buildActivity(CompleteUserInfoActivity.class, intent).setup(saved).get();
        assertTrue(activity.findViewById(R.id.h1).isShown());
    }

    private static String invitedCode() {
        JsonElement code = StandIn.get().store().find("users", "userid", "1001").get("invited_code");
        return code == null ? null : code.getAsString();
    }
}
