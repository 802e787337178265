package com.zaltatro.collegeshortvideo.module.videotext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.shortvideo.controller.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The video text editor opens on the recording session that the recorder started. */
@RunWith(RobolectricTestRunner.class)
public class VideoTextEditActivityTest {

    @Test
    public void opensOnTheCurrentSession() {
        // the recorder starts a fresh session (source 1); the editor takes it over (source 3)
        SessionManager.getInstance().obtainSession(1);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        VideoTextEditActivity.start(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(VideoTextEditActivity.class.getName(), intent.getComponent().getClassName());

        VideoTextEditActivity activity = Robolectric.buildActivity(VideoTextEditActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        assertNotNull(activity.findViewById(R.id.on));
    }
}
