package com.zaltatro.collegeshortvideo.module.topiccollection.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The topic collection page, opened with the topic id it reads ("key.topic.collection.id"; no
 * code of the app starts it). Offline the head stays without a topic, and its buttons do nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicCollectionActivityTest {

    @Test
    public void showsTheHeadOffline() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicCollectionActivity.class);
        intent.putExtra("key.topic.collection.id", "88");
        TopicCollectionActivity activity = Robolectric.buildActivity(TopicCollectionActivity.class, intent).setup().get();
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertFalse(activity.isFinishing());
        ViewGroup container = (ViewGroup) activity.findViewById(R.id.amg);
        assertEquals(1, container.getChildCount());
        assertEquals(TopicHeaderView.class, container.getChildAt(0).getClass());
        assertEquals("关注", ((TextView) activity.findViewById(R.id.ab3)).getText().toString());

        activity.findViewById(R.id.agm).performClick();
        activity.findViewById(R.id.ab3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
