package com.zaltatro.collegeshortvideo.module.audiocollection.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.zaltatro.fanxing.core.common.base.AppNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The audio collection opened by audio id, as AppNavigator.openAudioCollectionById opens it. */
@RunWith(RobolectricTestRunner.class)
public class VideoCollectionActivityTest {

    @Test
    public void opensAudioCollectionById() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AppNavigator.openAudioCollectionById(host, "501", "", "77", 1, 0);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(VideoCollectionActivity.class.getName(), intent.getComponent().getClassName());

        VideoCollectionActivity activity = Robolectric.buildActivity(VideoCollectionActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
    }
}
