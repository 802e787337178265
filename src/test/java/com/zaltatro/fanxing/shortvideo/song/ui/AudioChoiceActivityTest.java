package com.zaltatro.fanxing.shortvideo.song.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.zaltatro.collegeshortvideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The song choice the record entry opens (RecordEntryHelper: no song, no video); offline, its
 * catalogues fail to load and the screen stays up.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioChoiceActivityTest {

    @Test
    public void songChoiceOpensFromTheRecordEntry() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioChoiceActivity.class);
        intent.putExtra("KEY_EXTRA_SONG", "");
        intent.putExtra("KEY_EXTRA_VIDEOID", "");
        AudioChoiceActivity choice = Robolectric.buildActivity(AudioChoiceActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(choice.isFinishing());
        // The catalogue header with its two tabs heads the song list.
        ListView songs = choice.findViewById(R.id.ajt);
        assertEquals(1, songs.getHeaderViewsCount());
        assertTrue(choice.findViewById(R.id.ak1).performClick());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
