package com.zaltatro.fanxing.shortvideo.ui;

import static com.zaltatro.collegeshortvideo.Screens.idle;
import static com.zaltatro.collegeshortvideo.Screens.inView;
import static com.zaltatro.collegeshortvideo.Screens.rect;
import static com.zaltatro.collegeshortvideo.Screens.shows;
import static com.zaltatro.collegeshortvideo.Screens.started;
import static com.zaltatro.collegeshortvideo.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.ScreenText;
import com.zaltatro.collegeshortvideo.module.cover.ui.CoverEditActivity;
import com.zaltatro.collegeshortvideo.module.homepage.ui.MainFrameActivity;
import com.zaltatro.collegeshortvideo.module.videotext.VideoTextEditActivity;
import com.zaltatro.common.player.liveplayer.mvplayer.EffectParam;
import com.zaltatro.common.player.liveplayer.mvplayer.MVController;
import com.zaltatro.fanxing.common.widget.FxHorizontalListView;
import com.zaltatro.fanxing.shortvideo.controller.RecordActivityView;
import com.zaltatro.fanxing.shortvideo.controller.SessionManager;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.song.ui.AudioChoiceActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/**
 * Editing, on the publish page as the recorder opens it once a recording is merged: a song from
 * the music screen replaces the video's sound (ffmpeg), the cover page confirms its frame, the text
 * page adds a text, and the effects button opens the edit page, where an effect held down is kept for
 * the time it was held.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PublishShortVideoActivityTest {

    @Test
    public void recordingIsEditedWithMusicCoverAndEffects() throws Exception {
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, MainFrameActivity.class);
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class, launcher).setup().get();
        idle(1000);
        // Drop what the main frame opened by itself (the guide on a first start).
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        // The recorder's session (source 1) with its merged recording, then its publishVideo step.
        RecordSession recorded = SessionManager.getInstance().obtainSession(1);
        String merged = recorded.generateMergePath();
        // Each frame's grey tells its number (2 * n), so a picture from it tells its moment.
        ffmpeg("-f", "lavfi", "-i", "color=size=360x640:rate=25,geq=lum=2*N:cb=128:cr=128", "-f", "lavfi", "-i", "anullsrc=r=44100:cl=stereo",
                "-t", "4", "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", "-c:a", "aac", merged);
        Bundle bundle = new Bundle();
        bundle.putParcelable("extra_pk_info", recorded.getPKEntity());
        bundle.putParcelable("extra_bg_rank_info", recorded.getBGRankEntity());
        PublishShortVideoActivity.start(main, bundle);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertNotNull(intent);
        PublishShortVideoActivity publish = Robolectric.buildActivity(PublishShortVideoActivity.class, intent).setup().get();
        RecordSession session = ((RecordActivityView) ReflectionHelpers.getField(publish, "controller")).getRecordSession();
        // The page takes over the recorder's session as a publish session (source 4).
        assertEquals(4, session.getSrc());
        idle(1100);

        // The music screen gives back a song, which replaces the recording's sound.
        publish.findViewById(R.id.ai4).performClick();
        Intent music = shadowOf(publish).getNextStartedActivityForResult().intent;
        assertNotNull(shadowOf(publish).getNextStartedActivity());
        shadowOf(publish).receiveResult(music, Activity.RESULT_OK, AudioChoiceActivityTest.choose(music, "奔跑吧"));
        for (int i = 0; i < 100 && merged.equals(session.getMergePath()); i++) {
            Thread.sleep(50);
            idle(100);
        }
        assertNotEquals(merged, session.getMergePath());
        assertTrue(new File(session.getMergePath()).isFile());
        assertEquals("402", session.getAudioId());

        // The cover page plays the recording and builds its strip of eight frames; a tap on the
        // strip moves the chooser there, and the page confirms that moment, which comes back to
        // the page (the publish info page not opened yet).
        idle(1100);
        publish.findViewById(R.id.aib).performClick();
        Intent coverIntent = started(publish);
        CoverEditActivity cover = Robolectric.buildActivity(CoverEditActivity.class, coverIntent).setup().get();
        idle(300);
        assertEquals(8, ((FxHorizontalListView) cover.findViewById(R.id.v1)).getChildCount());
        View chooser = ((ViewGroup) cover.findViewById(R.id.v0)).getChildAt(((ViewGroup) cover.findViewById(R.id.v0)).getChildCount() - 1);
        long now = SystemClock.uptimeMillis();
        float at = chooser.getWidth() * 0.6f;
        chooser.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at, chooser.getHeight() / 2f, 0));
        chooser.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at, chooser.getHeight() / 2f, 0));
        idle(300);
        ScreenText.tap(ScreenText.find(cover.getWindow().getDecorView(), "完成").get(0));
        long coverMs = session.getWebpCoverStartMls();
        assertTrue(String.valueOf(coverMs), coverMs > 1000 && coverMs % 1000 > 200);
        assertTrue(cover.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(cover).getResultCode());
        shadowOf(publish).receiveResult(coverIntent, Activity.RESULT_OK, shadowOf(cover).getResultIntent());
        assertFalse(publish.isFinishing());

        // The text button opens the text page, which plays the recording: a text added there
        // and confirmed goes into the session for its default 3 s, and the page closes.
        idle(1100);
        publish.findViewById(R.id.aif).performClick();
        VideoTextEditActivity text = Robolectric.buildActivity(VideoTextEditActivity.class, started(publish)).setup().get();
        idle(300);
        text.findViewById(R.id.or).performClick();
        idle(100);
        // A line break typed inside three lines, which would make a fourth, is taken back: the
        // text stays as it was.
        EditText input = text.findViewById(R.id.p0);
        input.setText("晨读\n打卡\n第一天");
        input.getText().insert(2, "\n");
        assertEquals("晨读\n打卡\n第一天", input.getText().toString());
        input.setText("晨读打卡");
        idle(100);
        text.findViewById(R.id.oz).performClick();
        idle(100);
        text.findViewById(R.id.ow).performClick();
        assertTrue(text.isFinishing());
        MVController.TextWM added = session.getTextWMs().get(0);
        assertEquals("晨读打卡", added.content);
        assertEquals(3000, added.endMs - added.startMs, 1);

        // The info page's 发布 refuses a guest, who is no certified student: the dialog says why and
        // closes on 取消; the info page's back returns to the editing.
        idle(1100);
        publish.findViewById(R.id.ai2).performClick();
        idle(1200);
        // The info page's cover is the frame of the chosen moment.
        File coverFile = new File(session.getVideoCover());
        for (int i = 0; i < 100 && !coverFile.isFile(); i++) {
            Thread.sleep(50);
            idle(100);
        }
        File frame = new File(coverFile.getParent(), "frame.jpg");
        ffmpeg("-ss", String.valueOf(coverMs / 1000.0), "-i", session.getMergePath(), "-vframes", "1", frame.getPath());
        assertEquals(grey(frame), grey(coverFile), 2);
        View info = publish.findViewById(R.id.aim);
        info.findViewById(R.id.nr).performClick();
        Dialog refusal = ShadowDialog.getLatestDialog();
        assertEquals("去认证", ((TextView) refusal.findViewById(R.id.b29)).getText().toString());
        refusal.findViewById(R.id.b2_).performClick();
        assertFalse(refusal.isShowing());
        info.findViewById(R.id.ke).performClick();
        idle(300);

        // The effects button takes the recording on to the edit page, which offers its effects.
        idle(1100);
        publish.findViewById(R.id.aie).performClick();
        Intent edit = started(publish);
        assertEquals(EditShortVideoActivity.class.getName(), edit.getComponent().getClassName());
        EditShortVideoActivity editor = Robolectric.buildActivity(EditShortVideoActivity.class, edit).setup().get();
        idle(300);
        assertFalse(editor.isFinishing());
        // The preview, fitted to the 9:16 recording, takes the page's upper part under its mask with
        // the play button on it; ✕ and 保存 above it, the time line, the bin and the effects below.
        View preview = editor.findViewById(R.id.aeo), play = editor.findViewById(R.id.aes);
        waitUntil(() -> inView(preview) && Math.abs(preview.getWidth() * 16 - preview.getHeight() * 9) < 16);
        Rect shown = rect(preview), line = rect(editor.findViewById(R.id.aet));
        assertTrue(shown.toString(), shown.height() > editor.getWindow().getDecorView().getHeight() / 2);
        assertTrue(editor.findViewById(R.id.aer).isShown() && rect(editor.findViewById(R.id.aer)).contains(shown));
        assertTrue(inView(play) && shown.contains(rect(play)));
        for (int id : new int[] {R.id.ael, R.id.aen, R.id.aet, R.id.aew, R.id.aex}) {
            assertTrue(inView(editor.findViewById(id)));
        }
        // ✕ leaves the page (through its exit dialog), the bin removes the last effect
        assertTrue(shows(editor.findViewById(R.id.ael), android.R.drawable.ic_menu_close_clear_cancel));
        assertTrue(shows(editor.findViewById(R.id.aew), android.R.drawable.ic_menu_delete));
        assertTrue(rect(editor.findViewById(R.id.aen)).bottom <= shown.top && shown.bottom <= line.top
                && line.bottom <= rect(editor.findViewById(R.id.aex)).top);
        FxHorizontalListView effects = editor.findViewById(R.id.aex);
        assertTrue(effects.getAdapter().getCount() > 0);
        // Each effect's name reads whole under its icon.
        View effect = effects.getChildAt(1);
        TextView name = effect.findViewById(R.id.afa);
        assertEquals("灵魂出窍", name.getText().toString());
        assertTrue(inView(name) && name.getLineCount() == 1 && name.getPaint().measureText("灵魂出窍") <= name.getWidth());

        // A long press on an effect plays the recording in the preview (its play button gone) until
        // the finger lifts: the effect is kept from where it started to where it ended, and 保存
        // takes it on to the publish page.
        float x = effect.getLeft() + effect.getWidth() / 2f, y = effect.getTop() + effect.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        effects.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        idle(ViewConfiguration.getLongPressTimeout() + 100);
        assertTrue(session.hasEffect());
        idle(1000);
        assertTrue(inView(preview) && !play.isShown());
        effects.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        TextView save = editor.findViewById(R.id.aen);
        assertEquals("保存", save.getText().toString());
        assertTrue(inView(save));
        save.performClick();
        assertTrue(editor.isFinishing());
        EffectParam kept = session.getEffectList().get(0);
        assertEquals(MVController.VideoeffectType_LingHunChuQiao, kept.getmEffectType());
        assertEquals(1000, kept.getmEndTime() - kept.getmStartTime(), 100);
    }

    /** The picture's mean grey, as ffmpeg reads it. */
    private static int grey(File picture) throws Exception {
        Process grey = new ProcessBuilder("ffmpeg", "-v", "error", "-i", picture.getPath(), "-vf", "scale=1:1", "-f", "rawvideo", "-pix_fmt", "gray", "-").start();
        return grey.getInputStream().read();
    }

    private static void ffmpeg(String... args) throws Exception {
        String[] command = new String[args.length + 4];
        command[0] = "ffmpeg";
        command[1] = "-v";
        command[2] = "error";
        command[3] = "-y";
        System.arraycopy(args, 0, command, 4, args.length);
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
    }
}
