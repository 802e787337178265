/*
 * Opens the local video list the way the recorder does, with a nested bundle that marks the source
 * as record and with storage read and write granted. It then checks that the screen is still open
 * after one second of main-looper time on a phone with no videos.
 */
package com.zaltatro.fanxing.shortvideo.localvideo.ui;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The local video list the recorder opens to import a video; the phone has no videos.
 */
@RunWith(RobolectricTestRunner.class)
public class SVLocalVideoListActivityTest {

    @Test
    public void localVideoListOpens() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // As AppNavigator.openLocalVideoList builds it, with the recorder's session bundle.
        Bundle bundle = new Bundle();
        // The source string sits inside the nested bundle under extra_key_object, not as a
        // top-level extra.
        bundle.putString("ext_source", "record");
        Intent intent = new Intent(app, SVLocalVideoListActivity.class).putExtra("extra_key_object", bundle);
        SVLocalVideoListActivity list = Robolectric.buildActivity(SVLocalVideoListActivity.class, intent).setup().get();
        // Advancing the main looper one second lets posted loading work run, so an early finish on
        // the empty list would show in the assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(list.isFinishing());
    }
}
