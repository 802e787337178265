package com.zaltatro.collegeshortvideo.module.topiccollection.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.ScreenText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The topic collection page, opened with the topic id it reads ("key.topic.collection.id"; no
 * code of the app starts it): its head shows the stand-in's topic, its starter and intro.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicCollectionActivityTest {

    @Test
    public void showsTheTopicsHead() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicCollectionActivity.class);
        intent.putExtra("key.topic.collection.id", "302");
        TopicCollectionActivity activity = Robolectric.buildActivity(TopicCollectionActivity.class, intent).setup().get();
        ViewGroup container = (ViewGroup) activity.findViewById(R.id.amg);
        assertEquals(TopicHeaderView.class, container.getChildAt(0).getClass());
        View head = container.getChildAt(0);
        ScreenText.waitFor(head, "运动时刻");
        ScreenText.waitFor(head, "阿杰同学");
        ScreenText.waitFor(head, "球场、跑道和汗水");
    }
}
