package com.zaltatro.fanxing.shortvideo.topic.ui;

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
 * The topic list the category page opens; offline, its load fails and the screen stays up.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoTopicListActivityTest {

    @Test
    public void topicListOpensOffline() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoTopicListActivity.class);
        VideoTopicListActivity topics = Robolectric.buildActivity(VideoTopicListActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(topics.isFinishing());
    }
}
