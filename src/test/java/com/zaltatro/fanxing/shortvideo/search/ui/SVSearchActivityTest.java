package com.zaltatro.fanxing.shortvideo.search.ui;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The song search screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SVSearchActivityTest {

    @Test
    public void searchOpens() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SVSearchActivity.class);
        intent.putExtra("audio_mode", 0);
        SVSearchActivity search = Robolectric.buildActivity(SVSearchActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(search.isFinishing());
    }
}
