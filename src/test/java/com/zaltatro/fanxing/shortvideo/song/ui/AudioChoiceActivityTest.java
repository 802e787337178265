package com.zaltatro.fanxing.shortvideo.song.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.ScreenText;
import com.zaltatro.collegeshortvideo.Screens;
import com.zaltatro.collegeshortvideo.module.homepage.ui.MainFrameActivity;
import com.zaltatro.fanxing.common.filemanager.DownloadService;
import com.zaltatro.fanxing.core.widget.swipetoloadlayout.SwipeToLoadLayout;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.shortvideo.controller.RecordController;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.song.download.AudioPlayer;
import com.zaltatro.fanxing.shortvideo.ui.FxShortVideoRecorderActivity;
import com.zaltatro.fanxing.shortvideo.ui.PublishShortVideoActivity;
import com.zaltatro.framework.lyric.LyricView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.StandIn;

/**
 * The song choice as the recorder's music button opens it, on the stand-in's songs: the list, a
 * preview that downloads and plays, the choice that fetches the lyric and accompaniment and hands
 * the song back to the recorder, which shows the lyric, as the publish page does beside its preview,
 * line by line as it plays; likes and the liked list; a tag's list and search.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioChoiceActivityTest {

    /**
     * The display draws as time passes; the media player plays any file it is given, for the
     * songs' three seconds (Robolectric's player is told the length a phone's reads from the file).
     */
    @Before
    public void phone() {
        ShadowChoreographer.setPaused(true);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    @After
    public void signOut() {
        UserSession.clear();
    }

    /**
     * Idles until the condition holds, running the download service whenever the app starts it,
     * as the phone does.
     */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        boolean met = condition.getAsBoolean();
        for (int i = 0; i < 250 && !met; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Intent start;
            while ((start = shadowOf(app).getNextStartedService()) != null) {
                if (DownloadService.class.getName().equals(start.getComponent().getClassName())) {
                    Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
                }
            }
            Thread.sleep(20);
            met = condition.getAsBoolean();
        }
        assertTrue(met);
    }

    /** A tap a second after the last, as a person taps (the app ignores taps in quick succession). */
    public static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(view.performClick());
    }

    /** The row of a list that shows the name, scrolled to where it shows. */
    public static View row(AbsListView list, String name) {
        ScreenText.waitFor(list, "");
        for (int i = 0; i < list.getCount() && ScreenText.find(list, name).isEmpty(); i++) {
            list.setSelection(i);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        View text = ScreenText.waitFor(list, name).get(0);
        while (text.getParent() != list) {
            text = (View) text.getParent();
        }
        return text;
    }

    static AudioChoiceActivity open(Intent intent) {
        return Robolectric.buildActivity(AudioChoiceActivity.class, intent).setup().get();
    }

    /**
     * Chooses the song on the music screen that the intent opens, as a person does: its preview
     * plays, then its use button; the screen's result.
     */
    public static Intent choose(Intent music, String name) throws InterruptedException {
        AudioChoiceActivity choice = open(music);
        assertEquals("选择音乐", choice.getTopBar().getTitleTextView().getText().toString());
        AbsListView songs = choice.findViewById(R.id.ajt);
        tap(row(songs, name).findViewById(R.id.ad3));
        waitUntil(() -> AudioPlayer.getInstance().isPlaying());
        waitUntil(() -> row(songs, name).findViewById(R.id.adk).getVisibility() == View.VISIBLE);
        tap(row(songs, name).findViewById(R.id.adk));
        waitUntil(choice::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(choice).getResultCode());
        return shadowOf(choice).getResultIntent();
    }

    private static byte[] standInFile(String name) throws Exception {
        return Files.readAllBytes(new File("stubs/server/data/files", name).toPath());
    }

    @Test
    public void recorderMusicButtonHandsTheChosenSongToTheRecorder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Camera.CameraInfo camera = new Camera.CameraInfo();
        camera.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, camera);
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class,
                new Intent(Intent.ACTION_MAIN).setClass(app, MainFrameActivity.class)).setup().get();
        waitUntil(() -> main.findViewById(R.id.sg) != null);
        main.findViewById(R.id.sg).performClick();
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null
                && started[0].getComponent().getClassName().equals(FxShortVideoRecorderActivity.class.getName()));
        FxShortVideoRecorderActivity recorder = Robolectric.buildActivity(FxShortVideoRecorderActivity.class, started[0]).setup().get();

        // a tap plays the song's preview, downloaded from the stand-in; choosing it fetches its
        // lyric and accompaniment and goes back to the recorder
        recorder.findViewById(R.id.ai4).performClick();
        Intent music = shadowOf(recorder).getNextStartedActivity();
        shadowOf(recorder).receiveResult(music, Activity.RESULT_OK, choose(music, "晨光"));

        RecordSession session = ((RecordController) ReflectionHelpers.getField(recorder, "recorderController")).getSession();
        assertEquals("401", session.getAudioId());
        assertArrayEquals(standInFile("song1.mp3"), Files.readAllBytes(new File(session.getAudioPath()).toPath()));
        assertArrayEquals(standInFile("accompany1.mp3"), Files.readAllBytes(new File(session.getAccompanyPath()).toPath()));
        // the recorder shows the song's lyric, line by line from the stand-in's
        ScreenText.waitFor(recorder.findViewById(R.id.alz), "晨光");
        LyricView lyric = recorder.findViewById(R.id.ul);
        assertEquals("晨光照进窗", String.join("", lyric.getLyricData().getWords()[0]));
        assertEquals("书页里有风", String.join("", lyric.getLyricData().getWords()[2]));
        assertEquals(2200L, lyric.getLyricData().getRowBeginTime()[2]);

        // the recording (a sample video here) goes on to the publish page, whose preview plays it
        // with the song and shows the lyric's line at its time
        Files.copy(new File("stubs/server/data/files/video1.mp4").toPath(), new File(session.generateMergePath()).toPath());
        Bundle recording = new Bundle();
        recording.putParcelable("extra_pk_info", session.getPKEntity());
        recording.putParcelable("extra_bg_rank_info", session.getBGRankEntity());
        PublishShortVideoActivity.start(recorder, recording);
        PublishShortVideoActivity publish = Robolectric.buildActivity(PublishShortVideoActivity.class,
                shadowOf(recorder).getNextStartedActivity()).setup().get();
        LyricView preview = publish.findViewById(R.id.ul);
        waitUntil(preview::isShown);
        assertEquals("晨光照进窗", String.join("", preview.getLyricData().getWords()[preview.getLyricData().getCurrentRow()]));
        // as the preview plays, the lyric moves to the line of its time
        waitUntil(() -> preview.getLyricData().getCurrentRow() == 1);
        assertEquals("我们去上课", String.join("", preview.getLyricData().getWords()[1]));
    }

    @Test
    public void likedSongsListAndUnlike() throws Exception {
        UserSession.login(1001, StandIn.get().store().signIn(1001));
        AudioChoiceActivity choice = open(new Intent(RuntimeEnvironment.getApplication(), AudioChoiceActivity.class).putExtra("audio_mode", 1));
        AbsListView songs = choice.findViewById(R.id.ajt);
        tap(row(songs, "奔跑吧").findViewById(R.id.adi));
        waitUntil(() -> StandIn.get().store().where("song_likes", "userid", 1001).size() == 1);

        choice.findViewById(R.id.ak1).performClick();
        waitUntil(() -> songs.getAdapter().getCount() == 2 && ScreenText.find(songs, "晨光").isEmpty());
        tap(row(songs, "奔跑吧").findViewById(R.id.adi));
        Dialog confirm = ShadowDialog.getLatestDialog();
        for (TextView button : ScreenText.find(confirm.getWindow().getDecorView(), "确定")) {
            if (button.getText().toString().equals("确定")) {
                button.performClick();
            }
        }
        waitUntil(() -> StandIn.get().store().where("song_likes", "userid", 1001).isEmpty()
                && ScreenText.find(songs, "奔跑吧").isEmpty());
    }

    @Test
    public void tagListsItsSongsAndSearchFindsByName() throws Exception {
        AudioChoiceActivity choice = open(new Intent(RuntimeEnvironment.getApplication(), AudioChoiceActivity.class).putExtra("audio_mode", 1));
        // under the tags, the songs' rows are in view
        assertTrue(Screens.inView(ScreenText.waitFor(choice.findViewById(R.id.ajt), "晨光").get(0)));
        row(choice.findViewById(R.id.ajx), "清晨").performClick();
        Intent tag = shadowOf(choice).getNextStartedActivity();
        assertEquals(AudioCatalogDetailActivity.class.getName(), tag.getComponent().getClassName());
        AudioCatalogDetailActivity catalogue = Robolectric.buildActivity(AudioCatalogDetailActivity.class, tag).setup().get();
        TextView song = ScreenText.waitFor(catalogue.getWindow().getDecorView(), "晨光").get(0);
        assertTrue(ScreenText.find(catalogue.getWindow().getDecorView(), "奔跑吧").isEmpty());
        // the list's end in view asks for the next page, whose answer ends the load more (the list
        // slides back in place under the bar); the row shows its name and length
        waitUntil(() -> !((SwipeToLoadLayout) catalogue.findViewById(R.id.y3)).isLoadingMore()
                && Screens.inView(song) && Screens.inView(((View) song.getParent().getParent()).findViewById(R.id.adf)));

        EditText search = choice.findViewById(R.id.ajp);
        search.requestFocus();
        search.setText("奔跑");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View results = choice.findViewById(R.id.aju);
        ScreenText.waitFor(results, "奔跑吧");
        assertTrue(ScreenText.find(results, "晨光").isEmpty());
        // the box emptied shows the searches made, which the clear button clears
        ScreenText.tap(choice.findViewById(R.id.ajq));
        View history = results.findViewById(R.id.ja);
        ScreenText.waitFor(history, "奔跑");
        ScreenText.tap(results.findViewById(R.id.pt));
        waitUntil(() -> ScreenText.find(history, "奔跑").isEmpty());
    }
}
