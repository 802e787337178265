package com.zaltatro.fanxing.shortvideo.song.ui;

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
 * A singer list as the singer catalogue opens it (SingerCatalogAdapter); offline, it stays up.
 */
@RunWith(RobolectricTestRunner.class)
public class SingerCatalogsListActivityTest {

    @Test
    public void singerListOpens() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingerCatalogsListActivity.class);
        intent.putExtra("title", "华语男歌手");
        intent.putExtra("area_type", "1");
        intent.putExtra("sex_type", 1);
        intent.putExtra("audio_mode", 0);
        SingerCatalogsListActivity page = Robolectric.buildActivity(SingerCatalogsListActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(page.isFinishing());
    }
}
