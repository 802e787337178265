package com.zaltatro.collegeshortvideo.module.topic.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.zaltatro.fanxing.core.common.base.AppNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A topic page opened by id, as AppNavigator.openTopicById opens it. */
@RunWith(RobolectricTestRunner.class)
public class TopicActivityTest {

    @Test
    public void opensTopicById() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AppNavigator.openTopicById(host, "88");
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(TopicActivity.class.getName(), intent.getComponent().getClassName());

        TopicActivity activity = Robolectric.buildActivity(TopicActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        // the page draws its own title bar, so the base one stays off
        assertNull(activity.getTopBar());
    }
}
