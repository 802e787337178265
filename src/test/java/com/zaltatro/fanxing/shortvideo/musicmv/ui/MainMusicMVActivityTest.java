package com.zaltatro.fanxing.shortvideo.musicmv.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.zaltatro.collegeshortvideo.ScreenText;
import com.zaltatro.collegeshortvideo.module.audiocollection.ui.VideoCollectionActivity;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The music MVs as the discovery page's MV title opens them: the stand-in's songs that videos use,
 * each with its count of videos; a song opens its collection of videos.
 */
@RunWith(RobolectricTestRunner.class)
public class MainMusicMVActivityTest {

    @Test
    public void listsTheSongsVideosUseAndOpensOne() {
        MainMusicMVActivity page = Robolectric.buildActivity(MainMusicMVActivity.class,
                MainMusicMVActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        View screen = page.getWindow().getDecorView();
        ScreenText.waitFor(screen, "奔跑吧");
        assertEquals(2, ScreenText.find(screen, "2个视频").size());

        ((View) ScreenText.find(screen, "晨光").get(0).getParent().getParent()).performClick();
        Intent collection = shadowOf(page).getNextStartedActivity();
        assertEquals(VideoCollectionActivity.class.getName(), collection.getComponent().getClassName());
        assertEquals("401", ((AudioEntity) collection.getParcelableExtra("key.audio.entity")).audio_id);
    }
}
