package com.zaltatro.fanxing.shortvideo.originalmusic;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The original-music upload (as the talent application opens it) and its local audio picker (as
 * MusicSelectionHelper opens it); the phone holds no audio files.
 */
@RunWith(RobolectricTestRunner.class)
public class OriginalMusicScreensTest {

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(activity.isFinishing());
        return activity;
    }

    @Test
    public void uploadPageOpens() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UploadOriginalMusicActivity.class);
        intent.putExtra("from_daren", true);
        open(UploadOriginalMusicActivity.class, intent);
    }

    @Test
    public void localAudioPickerOpens() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectLocalAudioActivity.class);
        intent.putExtra("result_request_key", 1);
        open(SelectLocalAudioActivity.class, intent);
    }
}
