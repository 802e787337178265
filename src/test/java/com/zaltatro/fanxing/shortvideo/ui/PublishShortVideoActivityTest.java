package com.zaltatro.fanxing.shortvideo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.module.homepage.ui.MainFrameActivity;
import com.zaltatro.fanxing.common.widget.FxHorizontalListView;
import com.zaltatro.fanxing.shortvideo.controller.SessionManager;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

/**
 * The publish page as the recorder opens it once a recording is saved: the recorder's session
 * goes on to the publish page, whose effects button opens the edit page with its effects.
 */
@RunWith(RobolectricTestRunner.class)
public class PublishShortVideoActivityTest {

    @Test
    public void savedRecordingOpensThePublishAndEditPages() {
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, MainFrameActivity.class);
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class, launcher).setup().get();
        idle();

        // Drop what the main frame opened by itself (the guide on a first start).
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        // The recorder's session (source 1), then its publishVideo step.
        RecordSession session = SessionManager.getInstance().obtainSession(1);
        Bundle bundle = new Bundle();
        bundle.putParcelable("extra_pk_info", session.getPKEntity());
        bundle.putParcelable("extra_bg_rank_info", session.getBGRankEntity());
        PublishShortVideoActivity.start(main, bundle);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertNotNull(intent);

        PublishShortVideoActivity publish = Robolectric.buildActivity(PublishShortVideoActivity.class, intent).setup().get();
        idle();
        assertFalse(publish.isFinishing());
        // The page takes over the recorder's session as a publish session (source 4).
        assertEquals(4, SessionManager.getInstance().obtainSession(4).getSrc());

        // The effects button takes the recording on to the edit page.
        publish.findViewById(R.id.aie).performClick();
        idle();
        Intent edit = shadowOf(publish).getNextStartedActivity();
        assertNotNull(edit);
        assertEquals(EditShortVideoActivity.class.getName(), edit.getComponent().getClassName());

        // The edit page takes the same session and offers its effects.
        EditShortVideoActivity editor = Robolectric.buildActivity(EditShortVideoActivity.class, edit).setup().get();
        idle();
        assertFalse(editor.isFinishing());
        FxHorizontalListView effects = editor.findViewById(R.id.aex);
        assertTrue(effects.getAdapter().getCount() > 0);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
