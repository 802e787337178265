package com.zaltatro.fanxing.shortvideo.song.ui;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.nineoldandroids.animation.ValueAnimator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

/**
 * A song catalogue as the catalogue list opens it (AudioCatalogAdapter); offline, it stays up.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCatalogDetailActivityTest {

    @Test
    public void catalogueOpens() {
        // The display draws its frames as time passes, as a phone's does: the loading spinner's
        // endless animation then waits for the next frame instead of forcing one at once.
        ShadowChoreographer.setPaused(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioCatalogDetailActivity.class);
        intent.putExtra("type", 1);
        intent.putExtra("title", "热门");
        intent.putExtra("catalog_id", 12);
        intent.putExtra("audio_mode", 0);
        ActivityController<AudioCatalogDetailActivity> controller = Robolectric.buildActivity(AudioCatalogDetailActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(controller.get().isFinishing());
        controller.pause().stop().destroy();
    }

    /**
     * The spinner's animator lives in the library's per-thread list, which outlives the test here
     * (a phone starts the next session in a fresh process).
     */
    @After
    public void endSession() {
        ValueAnimator.clearAllAnimations();
    }
}
