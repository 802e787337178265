package com.zaltatro.fanxing.shortvideo.song.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.zaltatro.collegeshortvideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The singer catalogue (listed in the manifest, opened with its title); with no cache and no
 * answer from the server it stays up, empty. A singer list as the catalogue opens it
 * (SingerCatalogAdapter); offline, it stays up.
 */
@RunWith(RobolectricTestRunner.class)
public class SingerCatalogsActivityTest {

    @Test
    public void catalogueOpensOffline() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingerCatalogsActivity.class).putExtra("title", "歌手");
        SingerCatalogsActivity page = Robolectric.buildActivity(SingerCatalogsActivity.class, intent).setup().get();
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertFalse(page.isFinishing());
        assertEquals("歌手", page.getTitle().toString());
        RecyclerView list = (RecyclerView) page.findViewById(R.id.ajb);
        assertEquals(0, list.getAdapter().getItemCount());
    }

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
