package com.zaltatro.fanxing.shortvideo.ui;

import static com.zaltatro.collegeshortvideo.Screens.idle;
import static com.zaltatro.collegeshortvideo.Screens.inView;
import static com.zaltatro.collegeshortvideo.Screens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.ScreenText;
import com.zaltatro.collegeshortvideo.Screens;
import com.zaltatro.collegeshortvideo.common.SVFragContainerActivity;
import com.zaltatro.collegeshortvideo.module.homepage.ui.MainFrameActivity;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.modul.user.helper.UserHelper;
import com.zaltatro.fanxing.core.modul.user.session.UserInfoManager;
import com.zaltatro.fanxing.shortvideo.controller.RecordController;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.originalmusic.upload.SchoolAuthorizer;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.media.api.player.EditPlayerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

import server.StandIn;

/**
 * The whole way of a new video: the home page's publish button opens the recorder, two segments
 * are recorded and the second deleted, a third recorded, and saving merges them into the video
 * that the publish page opens on its edit panel and publishes with a title, a topic and
 * a landmark (whose list, offline at first, says so readably and loads on a tap); the upload runs
 * from the home page, and the server then lists the video, with its topic, landmark and size, among
 * the signed-in student's works. A recording of one segment, which needs no merge, publishes the
 * same way.
 */
@RunWith(RobolectricTestRunner.class)
public class ShortVideoPublishTest {

    @After
    public void signOut() {
        UserInfoManager.getInstance().clear();
        UserSession.clear();
    }

    /** The upload's authorization carries the user's id and token, so it is asked over HTTPS. */
    @Test
    public void uploadAuthorizationIsAskedOverHttps() throws Exception {
        UserSession.login(1001, StandIn.get().store().signIn(1001));
        SchoolAuthorizer.AuthCallback callback = new SchoolAuthorizer.AuthCallback();
        // as UploadTask asks it, off the main thread
        Thread upload = new Thread(() -> new SchoolAuthorizer(RuntimeEnvironment.getApplication(), 1)
                .requestAuthorization("school-auth.jpg", callback));
        upload.start();
        upload.join();
        assertTrue(callback.isSuccess());
        assertEquals("https", StandIn.get().store().find("upload_auths", "filename", "school-auth.jpg").get("scheme").getAsString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void recordedVideoIsPublishedAmongTheUsersWorks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<MainFrameActivity> home = signedInHome();
        FxShortVideoRecorderActivity recorder = openRecorder(home);
        RecordSession session = ((RecordController) ReflectionHelpers.getField(recorder, "recorderController")).getSession();

        // Two segments; the second is deleted (the dialog confirms), then one more.
        record(recorder, 1500);
        record(recorder, 1000);
        assertEquals(2, session.getFileSegments().size());
        idle(1100);
        recorder.findViewById(R.id.alq).performClick();
        idle(100);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick());
        idle(300);
        assertEquals(1, session.getFileSegments().size());
        record(recorder, 2000);
        assertEquals(3500, session.getRecordedDuration());

        // Saving merges the segments with ffmpeg and opens the publish page.
        idle(1100);
        recorder.findViewById(R.id.alt).performClick();
        Intent publishIntent = started(recorder);
        assertEquals(PublishShortVideoActivity.class.getName(), publishIntent.getComponent().getClassName());
        assertEquals(3.5, durationS(session.getMergePath()), 0.2);

        PublishShortVideoActivity publish = Robolectric.buildActivity(PublishShortVideoActivity.class, publishIntent).setup().get();
        idle(1200);
        previewPlays(publish);
        // The page opens on its edit panel, whose lyric box says what it switches; the volume panel,
        // which takes the edit panel's place, stays closed (the code hides its button).
        assertEquals(app.getString(R.string.ad2), ((CheckBox) publish.findViewById(R.id.aic)).getText().toString());
        assertTrue(inView(publish.findViewById(R.id.ai3)));
        assertFalse(publish.findViewById(R.id.aig).isShown());

        // The publish info page: a title past 30 characters is cut to 30, with the page's notice.
        publish.findViewById(R.id.ai2).performClick();
        idle(1200);
        // The topic and the landmark (of the student's school) come from the pickers it opens;
        // offline, the landmark list fails first.
        publish.findViewById(R.id.k_).performClick();
        pick(publish, "运动时刻", null);
        publish.findViewById(R.id.k8).performClick();
        pick(publish, "怀士堂", "点击刷新");
        assertEquals("运动时刻", ((TextView) publish.findViewById(R.id.ka)).getText().toString());
        assertEquals("怀士堂", ((TextView) publish.findViewById(R.id.k9)).getText().toString());
        EditText title = publish.findViewById(R.id.k7);
        title.setText("第一条视频：图书馆的清晨，阳光正好，同学们都在安静地看书，我也来打卡");
        assertEquals(30, title.getText().length());
        assertEquals(app.getString(R.string.a8c), ShadowToast.getTextOfLatestToast());
        title.setText("图书馆的清晨打卡");
        publish.findViewById(R.id.nr).performClick();
        Intent back = started(publish);
        assertTrue(back.getBooleanExtra("upload_short_video", false));

        // The home page runs the upload: the video, its cover and animated cover, then the publish call.
        home.newIntent(back);
        JsonObject video = publishedWork(3.5);
        assertEquals("图书馆的清晨打卡", video.get("video_title").getAsString());
        assertEquals("302", video.get("topic_id").getAsString());
        assertEquals(2, video.get("landmark_id").getAsInt());
    }

    /** One segment needs no merge: the recorder's own file is what the publish re-encodes and uploads. */
    @Test
    public void oneSegmentRecordingIsPublished() throws Exception {
        ActivityController<MainFrameActivity> home = signedInHome();
        FxShortVideoRecorderActivity recorder = openRecorder(home);
        record(recorder, 3500);
        // The recorder shows the time recorded, and offers 保存 and 删除.
        assertEquals("3.5", ((TextView) recorder.findViewById(R.id.air)).getText().toString());
        assertTrue(inView(recorder.findViewById(R.id.alt)) && inView(recorder.findViewById(R.id.alq)));
        // 发布 with no title asks for one
        PublishShortVideoActivity publish = publishInfoPage(recorder, "");
        publish.findViewById(R.id.nr).performClick();
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
        ((EditText) publish.findViewById(R.id.k7)).setText("一段打卡");
        idle(1100);
        publish.findViewById(R.id.nr).performClick();
        home.newIntent(started(publish));
        assertEquals("一段打卡", publishedWork(3.5).get("video_title").getAsString());
    }

    /**
     * The signed-in student's newest work, once the upload that the home page runs has published it,
     * with its video of the duration given (in seconds), that video's size and its cover.
     */
    public static JsonObject publishedWork(double duration) throws Exception {
        List<JsonObject> works = null;
        for (int i = 0; i < 600 && (works == null || works.size() < 2); i++) {
            Thread.sleep(100);
            idle(100);
            works = StandIn.get().store().where("videos", "userid", 1001);
        }
        assertEquals(2, works.size());
        JsonObject video = works.get(1);
        byte[] uploaded = StandIn.get().store().uploaded(video.get("file").getAsString());
        assertNotNull(uploaded);
        File copy = new File(RuntimeEnvironment.getApplication().getCacheDir(), "published.mp4");
        java.nio.file.Files.write(copy.toPath(), uploaded);
        assertEquals(duration, durationS(copy.getPath()), 0.2);
        assertEquals(ffprobe(copy.getPath(), "stream=width,height"), video.get("width") + "," + video.get("height"));
        assertNotNull(StandIn.get().store().uploaded(video.get("cover").getAsString()));
        return video;
    }

    /** A certified student signed in, on the home page. */
    public static ActivityController<MainFrameActivity> signedInHome() throws Exception {
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        // A certified student (users.json's certification_status 2) signs in with its token, as
        // the app's start does; the user's info then says so, and such a student may publish.
        UserHelper.loginByKugouToken(app, 1001L, StandIn.get().store().signIn(1001L), null);
        for (int i = 0; i < 200 && (UserSession.getStudentStatus() != 2 || UserSession.getCurrentUser() == null); i++) {
            Thread.sleep(50);
            idle(100);
        }
        assertEquals(2, UserSession.getStudentStatus());

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainFrameActivity.class);
        ActivityController<MainFrameActivity> home = Robolectric.buildActivity(MainFrameActivity.class, launcher).setup();
        idle(1000);
        while (shadowOf(home.get()).getNextStartedActivity() != null) {
        }
        return home;
    }

    /** The recorder that the home page's publish button opens. */
    private static FxShortVideoRecorderActivity openRecorder(ActivityController<MainFrameActivity> home) throws Exception {
        home.get().findViewById(R.id.sg).performClick();
        Intent recorderIntent = started(home.get());
        FxShortVideoRecorderActivity recorder = Robolectric.buildActivity(FxShortVideoRecorderActivity.class, recorderIntent).setup().get();
        idle(300);
        return recorder;
    }

    /** Taps the recording area, lets the phone's clock run, and taps it again. */
    public static void record(FxShortVideoRecorderActivity recorder, int ms) {
        recorder.findViewById(R.id.al3).performClick();
        idle(ms);
        recorder.findViewById(R.id.al3).performClick();
        idle(100);
    }

    /** Saves the recording, opens the publish page and its info page, and writes the title: the page, ready to publish or save. */
    public static PublishShortVideoActivity publishInfoPage(FxShortVideoRecorderActivity recorder, String title) throws InterruptedException {
        idle(1100);
        recorder.findViewById(R.id.alt).performClick();
        PublishShortVideoActivity publish = Robolectric.buildActivity(PublishShortVideoActivity.class, started(recorder)).setup().get();
        idle(1200);
        previewPlays(publish);
        publish.findViewById(R.id.ai2).performClick();
        idle(1200);
        ((EditText) publish.findViewById(R.id.k7)).setText(title);
        return publish;
    }

    /**
     * Waits, as a person looks at the page, until its preview plays: the page takes the video's size
     * from the preview once it is ready, and 下一步 before then leaves the size unknown.
     */
    public static void previewPlays(PublishShortVideoActivity publish) throws InterruptedException {
        Screens.waitUntil(((EditPlayerView) publish.findViewById(R.id.ahz))::isPlaying);
    }

    /**
     * Taps a row of the picker that the page opened for a result, its name read on the picker's
     * ground as drawn, and hands its answer back to the page. The picker's bar (its 确定) lies below
     * the status bar's room, as the code measures it. With failure words, the phone is offline as the
     * picker opens: the list's failure says them, read on the picker as drawn, and a tap on them,
     * online again, loads the list.
     */
    private static void pick(android.app.Activity page, String row, String failure) {
        ShadowActivity.IntentForResult request = shadowOf(page).getNextStartedActivityForResult();
        assertNotNull(shadowOf(page).getNextStartedActivity());
        ConnectivityManager network = (ConnectivityManager) page.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        if (failure != null) {
            shadowOf(network).setActiveNetworkInfo(null);
        }
        SVFragContainerActivity picker = Robolectric.buildActivity(SVFragContainerActivity.class, request.intent).setup().get();
        if (failure != null) {
            TextView words = ScreenText.waitFor(picker.getWindow().getDecorView(), failure).get(0);
            assertTrue(Screens.contrast(picker.getWindow().getDecorView(), words) >= 3);
            shadowOf(network).setActiveNetworkInfo(online);
            ScreenText.tap(words);
        }
        TextView name = ScreenText.waitFor(picker.getWindow().getDecorView(), row).get(0);
        TextView confirm = ScreenText.waitFor(picker.getWindow().getDecorView(), "确定").get(0);
        int[] at = new int[2];
        confirm.getLocationOnScreen(at);
        int statusBar = AndroidUtils.getStatusBarHeightFromWindow(picker);
        assertTrue(inView(confirm) && statusBar > 0 && at[1] >= statusBar);
        assertTrue(Screens.contrast(picker.getWindow().getDecorView(), name) >= 3);
        ScreenText.tap(name);
        assertTrue(picker.isFinishing());
        shadowOf(page).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private static double durationS(String path) throws Exception {
        return Double.parseDouble(ffprobe(path, "format=duration"));
    }

    /** The entries that ffprobe reads of the file (of its video stream), as "a,b". */
    private static String ffprobe(String path, String entries) throws Exception {
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries", entries,
                "-of", "csv=p=0", path).start();
        String out = new String(probe.getInputStream().readAllBytes()).trim();
        probe.waitFor();
        return out;
    }
}
