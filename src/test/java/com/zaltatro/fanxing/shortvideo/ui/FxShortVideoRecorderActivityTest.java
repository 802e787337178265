package com.zaltatro.fanxing.shortvideo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.module.homepage.ui.MainFrameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

/**
 * The recorder as the home page's record button opens it: the permission probe opens the
 * phone's camera and microphone, then the recorder comes up with a fresh session and its modes.
 */
@RunWith(RobolectricTestRunner.class)
public class FxShortVideoRecorderActivityTest {

    @Test
    public void recordButtonOpensTheRecorder() throws Exception {
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, MainFrameActivity.class);
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class, launcher).setup().get();
        idle();
        // Drop what the main frame opened by itself (the guide on a first start).
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        main.findViewById(R.id.sg).performClick();
        Intent intent = null;
        for (int i = 0; i < 50 && intent == null; i++) {
            Thread.sleep(100);
            idle();
            intent = shadowOf(main).getNextStartedActivity();
        }
        assertNotNull(intent);
        assertEquals(FxShortVideoRecorderActivity.class.getName(), intent.getComponent().getClassName());

        FxShortVideoRecorderActivity recorder = Robolectric.buildActivity(FxShortVideoRecorderActivity.class, intent).setup().get();
        idle();
        assertFalse(recorder.isFinishing());

        // Each mode's module is registered under its own mode: the normal mode took the session
        // and bound its buttons.
        assertTrue(recorder.findViewById(R.id.al6).hasOnClickListeners());
        assertTrue(recorder.findViewById(R.id.alc).hasOnClickListeners());
        // The time choices read in seconds, the shortest first.
        assertEquals("15S", ((TextView) recorder.findViewById(R.id.nt).findViewById(R.id.alp)).getText().toString());
        // Back leaves the recorder at once, since nothing was recorded.
        recorder.onBackPressed();
        idle();
        assertTrue(recorder.isFinishing());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
