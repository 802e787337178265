package com.zaltatro.fanxing.shortvideo.ui;

import static com.zaltatro.collegeshortvideo.Screens.idle;
import static com.zaltatro.collegeshortvideo.Screens.inView;
import static com.zaltatro.collegeshortvideo.Screens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.ScreenText;
import com.zaltatro.collegeshortvideo.Screens;
import com.zaltatro.collegeshortvideo.module.homepage.ui.MainFrameActivity;
import com.zaltatro.collegeshortvideo.module.homepage.widget.FragmentTabBar;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.shortvideo.controller.RecordController;
import com.zaltatro.fanxing.shortvideo.entity.RecordFileSegment;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.song.ui.AudioChoiceActivity;
import com.zaltatro.fanxing.shortvideo.song.ui.AudioChoiceActivityTest;
import com.zaltatro.shortvideo.media.record.RecordCameraWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import server.StandIn;

/**
 * Recording, from the home page's record button: the camera previews and switches once frames
 * come, a filter is chosen, the stand-in's song comes back from the music screen (its name reads
 * on the preview as drawn), a segment is recorded at the slowest speed (four times its time in the
 * video) and one at the fastest (a quarter), the countdown starts the next one, and the song's end
 * completes the recording: the merged video, with the song's sound, goes on to the publish page.
 * A recording left open when the app ends is offered again at the next start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FxShortVideoRecorderActivityTest {

    @Before
    public void cameras() {
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);
    }

    @Test
    public void recordingWithSongSpeedFilterAndCountdown() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, MainFrameActivity.class);
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class, launcher).setup().get();
        idle(1000);
        // Drop what the main frame opened by itself (the guide on a first start).
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        main.findViewById(R.id.sg).performClick();
        Intent intent = started(main);
        assertEquals(FxShortVideoRecorderActivity.class.getName(), intent.getComponent().getClassName());
        FxShortVideoRecorderActivity recorder = Robolectric.buildActivity(FxShortVideoRecorderActivity.class, intent).setup().get();
        RecordController controller = ReflectionHelpers.getField(recorder, "recorderController");
        RecordSession session = controller.getSession();

        // The preview: the front camera opens into the GL surface; once its frames are drawn, the
        // switch turns to the back camera.
        idle(1100);
        // The time choices read in seconds, the shortest first.
        assertEquals("15S", ((TextView) recorder.findViewById(R.id.nt).findViewById(R.id.alp)).getText().toString());
        // Over the preview, the time limits, the music button and the record button are in view.
        assertTrue(inView(recorder.findViewById(R.id.nt)) && inView(recorder.findViewById(R.id.ai4))
                && inView(recorder.findViewById(R.id.al3)));
        // The beauty and countdown panels wait for their buttons.
        assertFalse(recorder.findViewById(R.id.er).isShown() || recorder.findViewById(R.id.sx).isShown());
        RecordCameraWrapper camera = ReflectionHelpers.getField(controller, "cameraWrapper");
        assertTrue(shadowOf(camera.getCamera()).isPreviewing());
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, camera.getCurrentCameraId());
        recorder.findViewById(R.id.ala).performClick();
        assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, camera.getCurrentCameraId());

        // A filter: the pager's second page.
        ((ViewPager) recorder.findViewById(R.id.al0)).setCurrentItem(1);
        assertEquals(1, controller.getFilterPanel().getSelectedIndex());

        // 美颜 opens the beauty panel over the record panel; a tap on the preview closes it.
        idle(1100);
        recorder.findViewById(R.id.alc).performClick();
        idle(1000);
        assertTrue(inView(recorder.findViewById(R.id.er)) && !recorder.findViewById(R.id.al3).isShown());
        View preview = recorder.findViewById(R.id.al1);
        long now = android.os.SystemClock.uptimeMillis();
        preview.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 160, 200, 0));
        preview.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 160, 200, 0));
        idle(1000);
        assertTrue(!recorder.findViewById(R.id.er).isShown() && inView(recorder.findViewById(R.id.al3)));
        // Opened again, its 美颜 tab shows the sliders, 滤镜 the filters with their names; a tap on
        // the third filter chooses it, and a tap on the preview closes the panel.
        recorder.findViewById(R.id.alc).performClick();
        idle(1000);
        recorder.findViewById(R.id.eu).performClick();
        recorder.findViewById(R.id.et).performClick();
        idle(100);
        ViewGroup filters = recorder.findViewById(R.id.ev);
        View third = filters.getChildAt(2);
        TextView name = third.findViewById(R.id.afa);
        assertTrue(inView(filters) && inView(name) && name.getHeight() >= name.getMinHeight());
        float x = third.getLeft() + third.getWidth() / 2f, y = third.getTop() + third.getHeight() / 2f;
        now = android.os.SystemClock.uptimeMillis();
        filters.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        filters.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        idle(500);
        assertEquals(2, controller.getFilterPanel().getSelectedIndex());
        now = android.os.SystemClock.uptimeMillis();
        preview.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 160, 200, 0));
        preview.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 160, 200, 0));
        idle(1000);

        // The music screen: the stand-in's song, chosen, downloads and comes back to the recorder.
        idle(1100);
        recorder.findViewById(R.id.ai4).performClick();
        Intent music = shadowOf(recorder).getNextStartedActivity();
        assertEquals(AudioChoiceActivity.class.getName(), music.getComponent().getClassName());
        shadowOf(recorder).receiveResult(music, Activity.RESULT_OK, AudioChoiceActivityTest.choose(music, "晨光"));
        assertTrue(session.hasMusic());
        // Its lyric lies over the preview, with no ground of its own.
        idle(300);
        View lyric = recorder.findViewById(R.id.ul);
        assertTrue(inView(lyric));
        assertNull(lyric.getBackground());
        // The song's name reads on the black preview, as drawn.
        TextView songName = recorder.findViewById(R.id.uk);
        assertEquals("晨光", songName.getText().toString());
        assertTrue(inView(songName) && Screens.contrast(recorder.getWindow().getDecorView(), songName) >= 3);

        // Half a second at the slowest speed is two seconds of video; 1.6 s at the fastest, after it,
        // 0.4 s: each a segment of its own.
        recorder.findViewById(R.id.alj).performClick();
        recorder.findViewById(R.id.al3).performClick();
        idle(500);
        recorder.findViewById(R.id.al3).performClick();
        idle(1100);
        recorder.findViewById(R.id.aln).performClick();
        recorder.findViewById(R.id.al3).performClick();
        idle(1600);
        recorder.findViewById(R.id.al3).performClick();
        idle(100);
        List<RecordFileSegment> segments = session.getFileSegments();
        assertEquals(2, segments.size());
        assertEquals(2000, segments.get(0).getDuration());
        assertEquals(400, segments.get(1).getDuration());

        // The countdown starts the next segment after 3 s, at the standard speed; the song's end
        // completes the recording.
        recorder.findViewById(R.id.ali).performClick();
        idle(1100);
        recorder.findViewById(R.id.al_).performClick();
        idle(600);
        assertTrue(inView(recorder.findViewById(R.id.t0)));
        recorder.findViewById(R.id.t0).performClick();
        idle(3000);
        assertFalse(controller.isRecording());
        idle(400);
        assertTrue(controller.isRecording());
        idle(2700);
        Intent publish = started(recorder);
        assertEquals(PublishShortVideoActivity.class.getName(), publish.getComponent().getClassName());
        assertEquals(3, session.getFileSegments().size());
        assertEquals("401", session.getAudioId());
        Process ffprobe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=codec_type:format=duration",
                "-of", "csv=p=0", session.getMergePath()).start();
        String streams = new String(ffprobe.getInputStream().readAllBytes());
        ffprobe.waitFor();
        assertTrue(streams, streams.contains("audio") && streams.contains("video"));
    }

    /**
     * A recording left open when the app ends: the next start asks whether to go on editing it;
     * 继续编辑 opens the recorder on it, and at the start after that 取消 closes the question.
     */
    @Test
    public void recordingLeftOpenIsOfferedAtTheNextStart() throws Exception {
        UserSession.login(1001, StandIn.get().store().signIn(1001));
        UserSession.setUserId(1001);
        ActivityController<MainFrameActivity> main = Screens.mainFrame();
        while (shadowOf(main.get()).getNextStartedActivity() != null) {
        }
        // the centre tab's menu, its 拍摄
        ScreenText.tap(((FragmentTabBar) main.get().findViewById(R.id.uc)).getChildAt(2));
        View shoot = main.get().findViewById(R.id.sg);
        Screens.waitUntil(shoot::isShown);
        ScreenText.tap(shoot);
        ActivityController<FxShortVideoRecorderActivity> recorder = Robolectric.buildActivity(FxShortVideoRecorderActivity.class,
                started(main.get())).setup();
        idle(1100);
        recorder.get().findViewById(R.id.al3).performClick();
        idle(1100);
        recorder.get().findViewById(R.id.al3).performClick();
        // the session is saved every 10 s while the recorder is open
        idle(10100);
        for (String answer : new String[]{"继续编辑", "取消"}) {
            // the app ends with the recorder open, and starts again
            recorder.pause().stop().destroy();
            main.pause().stop().destroy();
            // the question shows as the main frame resumes, before the start's update check answers
            int shown = ShadowDialog.getShownDialogs().size();
            main = Screens.mainFrame();
            Dialog dialog = ShadowDialog.getShownDialogs().get(shown);
            assertEquals("上次有未完成的视频，是否继续编辑？", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            TextView goOn = dialog.findViewById(android.R.id.button1);
            TextView close = dialog.findViewById(android.R.id.button3);
            assertEquals("继续编辑", goOn.getText().toString());
            assertEquals("取消", close.getText().toString());
            assertTrue(goOn.isShown() && close.isShown() && goOn.getLineCount() == 1 && close.getLineCount() == 1);
            ScreenText.tap("继续编辑".equals(answer) ? goOn : close);
            if ("继续编辑".equals(answer)) {
                Intent again = Screens.started(FxShortVideoRecorderActivity.class);
                assertFalse(dialog.isShowing());
                recorder = Robolectric.buildActivity(FxShortVideoRecorderActivity.class, again).setup();
                assertEquals(1, ((RecordController) ReflectionHelpers.getField(recorder.get(), "recorderController")).getSession().getFileSegments().size());
                idle(10100);
            } else {
                idle(500);
                assertFalse(dialog.isShowing());
                assertNull(shadowOf(main.get()).getNextStartedActivity());
            }
        }
    }
}
