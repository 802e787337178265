package com.zaltatro.fanxing.shortvideo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.zaltatro.collegeshortvideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The topic picker (listed in the manifest, opened with no audio): offline the list fails and
 * the retry panel shows; the search entry opens the search bar.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectTopicActivityTest {

    @Test
    public void topicPickerOpensOffline() throws InterruptedException {
        SelectTopicActivity page = Robolectric.buildActivity(SelectTopicActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SelectTopicActivity.class)).setup().get();
        View errorPanel = page.findViewById(R.id.aj0);
        for (int i = 0; i < 50 && errorPanel.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertFalse(page.isFinishing());
        assertEquals(View.VISIBLE, errorPanel.getVisibility());

        page.findViewById(R.id.aiy).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.aix).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.aiy).getVisibility());
    }
}
