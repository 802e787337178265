package com.zaltatro.fanxing.shortvideo.musicmv.ui;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The music-MV page the category page opens.
 */
@RunWith(RobolectricTestRunner.class)
public class MainMusicMVActivityTest {

    @Test
    public void musicMvPageOpens() {
        MainMusicMVActivity page = Robolectric.buildActivity(MainMusicMVActivity.class,
                MainMusicMVActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(page.isFinishing());
    }
}
