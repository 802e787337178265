package com.zaltatro.fanxing.shortvideo.topic.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zaltatro.collegeshortvideo.ScreenText;
import com.zaltatro.collegeshortvideo.module.player.entity.OpusInfo;
import com.zaltatro.collegeshortvideo.module.player.helper.OpusHolder;
import com.zaltatro.collegeshortvideo.module.player.ui.PlayerActivity;
import com.zaltatro.fanxing.shortvideo.topic.adapter.TopicVideoAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The topic list (no page of the app that starts opens it; the category page that linked it is
 * out of the app's tabs): each topic of the data with its intro and videos; a video plays with its
 * topic's videos.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoTopicListActivityTest {

    @Test
    public void listsTheTopicsAndTheirVideosPlay() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoTopicListActivity.class);
        VideoTopicListActivity topics = Robolectric.buildActivity(VideoTopicListActivity.class, intent).setup().get();
        View page = topics.getWindow().getDecorView();
        ScreenText.waitFor(page, "校园早晨");
        ScreenText.waitFor(page, "记录你的校园早晨");

        RecyclerView videos = ScreenText.list(page, TopicVideoAdapter.class);
        ScreenText.tap(videos.getChildAt(0));
        Intent player = shadowOf(topics).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        List<String> ids = new ArrayList<String>();
        for (Object opus : OpusHolder.getOpusList()) {
            ids.add(((OpusInfo) opus).id);
        }
        assertEquals("[503, 501]", ids.toString());
    }
}
