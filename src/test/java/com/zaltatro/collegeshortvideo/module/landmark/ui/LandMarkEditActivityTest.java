package com.zaltatro.collegeshortvideo.module.landmark.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.ScreenText;
import com.zaltatro.collegeshortvideo.Screens;
import com.zaltatro.collegeshortvideo.module.homepage.ui.HomePageFragment;
import com.zaltatro.collegeshortvideo.module.homepage.ui.MainFrameActivity;
import com.zaltatro.collegeshortvideo.module.homepage.widget.FragmentTabBar;
import com.zaltatro.collegeshortvideo.module.landmark.entity.LandMarkEntity;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.modul.photo.ui.PhotoListActivityTest;
import com.zaltatro.fanxing.core.modul.user.session.UserInfoManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StandIn;

/**
 * A student of 中山大学 adds a landmark of the school from 发现's 学院 (添加地标), with a picture of the
 * phone's, picked and cropped, and renames one as the landmark page's edit does: the stand-in keeps
 * both, the picture uploaded.
 */
@RunWith(RobolectricTestRunner.class)
public class LandMarkEditActivityTest {

    @Before
    public void signIn() {
        // as a sign-in does: the session's token, the user's id, then the user's info
        UserSession.login(1001L, StandIn.get().store().signIn(1001L));
        UserSession.setUserId(1001L);
        UserInfoManager.getInstance().setUserId(1001L);
        UserInfoManager.getInstance().refresh();
        // the info has come once the session's user has a school (till then it is a default user, with none)
        for (int i = 0; i < 50 && TextUtils.isEmpty(UserSession.getCurrentUser().getSchool()); i++) {
            ScreenText.settle();
        }
        UserSession.setStudentStatus(2);
    }

    @After
    public void signOut() {
        UserInfoManager.getInstance().clear();
        UserSession.clear();
    }

    @Test
    public void addsALandmarkWithItsPicture() throws Exception {
        // 发现 → 学院 of the user's school → 添加地标
        View college = college();
        ScreenText.tap(ScreenText.waitFor(college, "添加地标").get(0));
        LandMarkEditActivity editor = Robolectric.buildActivity(LandMarkEditActivity.class, Screens.started(LandMarkEditActivity.class)).setup().get();
        ((EditText) editor.findViewById(R.id.jf)).setText("北门");
        ((EditText) editor.findViewById(R.id.jh)).setText("校门口的老榕树");
        // 上传地标照片 (the picture's tap area) → the phone's picture → 使用
        PhotoListActivityTest.phonePicture(400, 300);
        ScreenText.waitFor(editor.getWindow().getDecorView(), "上传地标照片");
        ScreenText.tap(editor.findViewById(R.id.jc));
        PhotoListActivityTest.pickAndCrop(editor);

        submit(editor);
        JsonObject added = StandIn.get().store().find("landmarks", "landmark_name", "北门");
        assertEquals("中山大学", added.get("school").getAsString());
        assertEquals("校门口的老榕树", added.get("landmark_desc").getAsString());
        assertTrue(StandIn.get().store().uploaded(added.get("landmark_pic").getAsString()) != null);
    }

    @Test
    public void renamesALandmark() {
        LandMarkEntity landmark = new LandMarkEntity();
        landmark.setLandmark_id(2);
        landmark.setLandmark_name("怀士堂");
        landmark.setSchool("中山大学");
        landmark.setLandmark_pic("http://shortvideo.fanxing.example/files/cover3.png");
        LandMarkEditActivity editor = open(landmark);
        ((EditText) editor.findViewById(R.id.jf)).setText("小礼堂");

        submit(editor);
        assertEquals("小礼堂", StandIn.get().store().find("landmarks", "landmark_id", "2").get("landmark_name").getAsString());
    }

    private static LandMarkEditActivity open(LandMarkEntity landmark) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AppNavigator.openLandMarkEdit(host, landmark);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(LandMarkEditActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LandMarkEditActivity.class, intent).setup().get();
    }

    /** Taps submit, by its word, and waits for the editor to close with its result. */
    private static void submit(LandMarkEditActivity editor) {
        assertTrue(editor.findViewById(R.id.jj).isEnabled());
        ScreenText.tap(ScreenText.waitFor(editor.findViewById(R.id.jj), "确定").get(0));
        for (int i = 0; i < 100 && !editor.isFinishing(); i++) {
            ScreenText.settle();
        }
        assertTrue(editor.isFinishing());
    }

    /** The main frame opened, its 发现 tab and there 学院, tapped: 学院's page. */
    public static View college() {
        MainFrameActivity main = Screens.openMainFrame();
        Fragment discovery = ((HomePageFragment) main.getSupportFragmentManager().getFragments().get(0))
                .getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.ub + ":1");
        ScreenText.tap(((FragmentTabBar) main.findViewById(R.id.uc)).getChildAt(1));
        ScreenText.tap(((FragmentTabBar) discovery.getView().findViewById(R.id.ug)).getChildAt(1));
        return discovery.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.am + ":1").getView();
    }
}
