package com.zaltatro.collegeshortvideo.module.landmark.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.ScreenText;
import com.zaltatro.collegeshortvideo.module.landmark.entity.LandMarkEntity;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.modul.photo.ui.PhotoSelectActivity;
import com.zaltatro.fanxing.core.modul.user.session.UserInfoManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

import server.StandIn;

/**
 * A student of 中山大学 adds a landmark of the school, with a picture, as the school page's add cell
 * opens the editor, and renames one as the landmark page's edit does: the stand-in keeps both, the
 * picture uploaded.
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
        LandMarkEditActivity editor = open(null);
        ((EditText) editor.findViewById(R.id.jf)).setText("北门");
        ((EditText) editor.findViewById(R.id.jh)).setText("校门口的老榕树");
        // the photo picker hands back the picture's file
        ScreenText.tap(editor.findViewById(R.id.jc));
        ShadowActivity.IntentForResult picker = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(PhotoSelectActivity.class.getName(), picker.intent.getComponent().getClassName());
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gate.png");
        Files.copy(new File("stubs/server/data/files/cover2.png").toPath(), picture.toPath());
        shadowOf(editor).receiveResult(picker.intent, 17, new Intent(Uri.fromFile(picture).toString()));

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
}
