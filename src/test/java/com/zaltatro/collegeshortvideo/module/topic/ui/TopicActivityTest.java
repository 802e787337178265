package com.zaltatro.collegeshortvideo.module.topic.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.ScreenText;
import com.zaltatro.collegeshortvideo.Screens;
import com.zaltatro.collegeshortvideo.common.SVFragContainerActivity;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.SVMineHomeNestScrollFragment;
import com.zaltatro.collegeshortvideo.module.homepage.ui.HomePageFragment;
import com.zaltatro.collegeshortvideo.module.player.entity.OpusInfo;
import com.zaltatro.collegeshortvideo.module.player.ui.PlayerActivity;
import com.zaltatro.collegeshortvideo.module.player.helper.OpusHolder;
import com.zaltatro.collegeshortvideo.module.player.state.PlayerManager;
import com.zaltatro.fanxing.modul.setting.ui.SVCommonFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.ArrayList;
import java.util.List;

/**
 * A topic from the hot topics that the 推荐 feed's topic section opens (热门话题, TopicMainFragment):
 * the topic page shows the topic's head and its videos, the most liked first, and a video opens in
 * the player with the list.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicActivityTest {

    @Test
    public void hotTopicOpensItsVideosAndAVideoPlays() throws InterruptedException {
        Intent hot = SVCommonFragmentActivity.newIntent(RuntimeEnvironment.getApplication(), TopicMainFragment.class.getName(), "热门话题");
        SVCommonFragmentActivity topics = Robolectric.buildActivity(SVCommonFragmentActivity.class, hot).setup().get();
        ScreenText.tap(ScreenText.waitFor(topics.getWindow().getDecorView(), "校园早晨").get(0));
        Intent intent = shadowOf(topics).getNextStartedActivity();
        assertEquals(TopicActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("301", intent.getStringExtra("extra_topic_id"));

        TopicActivity topic = Robolectric.buildActivity(TopicActivity.class, intent).setup().get();
        View page = topic.getWindow().getDecorView();
        // the page draws its own title bar, so the base one stays off
        assertNull(topic.getTopBar());
        // the starter's line: the name alone is the link, and a tap on it opens the starter's page
        TextView starter = ScreenText.waitFor(page, topic.getString(R.string.bo, "林小夏")).get(0);
        assertEquals("林小夏", ScreenText.linked(starter));
        ScreenText.tapText(starter, "林小夏");
        assertEquals(1001L, Screens.started(SVFragContainerActivity.class).getLongExtra(SVMineHomeNestScrollFragment.KEY_KG_ID, 0));
        ScreenText.waitFor(page, "记录你的校园早晨");
        // no control that does nothing: the head's and the bar's action stay off
        assertFalse(topic.findViewById(R.id.avt).isShown());
        assertFalse(topic.findViewById(R.id.ads).isShown());
        RecyclerView videos = ScreenText.list(page, com.zaltatro.collegeshortvideo.module.topic.adapter.OpusAdapter.class);
        List<String> ids = new ArrayList<String>();
        for (OpusInfo opus : ((com.zaltatro.collegeshortvideo.module.topic.adapter.OpusAdapter) videos.getAdapter()).getOpusList()) {
            ids.add(opus.id);
        }
        assertEquals("[501, 503]", ids.toString());

        ScreenText.tap(videos.getChildAt(0));
        Intent player = shadowOf(topic).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(0, player.getIntExtra("key.position", -1));
        assertEquals("图书馆的清晨", ((OpusInfo) OpusHolder.getOpusList().get(0)).title);

        // the second video opens the player on it, which plays it; a swipe shows its author's page
        ScreenText.tap(videos.getChildAt(1));
        Intent second = shadowOf(topic).getNextStartedActivity();
        assertEquals(1, second.getIntExtra("key.position", -1));
        ShadowChoreographer.setPaused(true);
        PlayerActivity playing = Robolectric.buildActivity(PlayerActivity.class, second).setup().get();
        Screens.waitUntil(() -> "503".equals(HomePageFragment.currentTag) && PlayerManager.getInstance().getPlayer(null).isPlaying());
        View pages = playing.findViewById(R.id.b1k);
        // a finger on the screen, as the window hands its touches down, slid from right to left
        ScreenText.drag(playing.getWindow().getDecorView(), pages.getWidth() * 0.9f, pages.getHeight() / 2f, -pages.getWidth() * 0.7f, 0);
        TextView author = (TextView) pages.findViewById(R.id.ay9);
        Screens.waitUntil(() -> ((ViewPager) pages).getCurrentItem() == 1 && author.isShown() && "Momo".equals(author.getText().toString()));
    }
}
