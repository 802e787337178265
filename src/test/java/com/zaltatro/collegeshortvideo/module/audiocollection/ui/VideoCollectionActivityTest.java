/*
 * Checks the song collection page that AppNavigator.openAudioCollection starts. Each test opens
 * the page from a bare host activity, takes the intent Robolectric recorded for it, and builds
 * VideoCollectionActivity from that intent. One test reads the list's video ids in order, then
 * taps the first row and checks that the player starts and that OpusHolder's list begins with that
 * video. The other taps the title bar's tip and checks that a share sheet dialog is showing.
 */
package com.zaltatro.collegeshortvideo.module.audiocollection.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.ScreenText;
import com.zaltatro.collegeshortvideo.module.audiocollection.adapter.OpusListAdapter;
import com.zaltatro.collegeshortvideo.module.player.entity.OpusInfo;
import com.zaltatro.collegeshortvideo.module.player.helper.OpusHolder;
import com.zaltatro.collegeshortvideo.module.player.ui.PlayerActivity;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * A song's collection as a video's song tag opens it (AppNavigator.openAudioCollection): its hot
 * list holds the videos made with the song, the most liked first, and a video opens in the player.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoCollectionActivityTest {

    @Test
    public void listsTheSongsVideosAndPlaysOne() {
        AudioEntity song = new AudioEntity();
        // The song carries only an id and a name; the id picks which videos are listed.
        song.audio_id = "401";
        song.audio_name = "晨光";
        // Robolectric doesn't launch activities that a host starts; it records their intents,
        // which the next line reads back.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AppNavigator.openAudioCollection(host, song, 2, 2);
        // getNextStartedActivity takes the intent off the shadow's queue, so calling it again
        // would return a later start or null.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(VideoCollectionActivity.class.getName(), intent.getComponent().getClassName());

        // setup() runs create, start, resume and visible, so the list exists before it is read.
        VideoCollectionActivity activity = Robolectric.buildActivity(VideoCollectionActivity.class, intent).setup().get();
        RecyclerView list = ScreenText.list(activity.getWindow().getDecorView(), OpusListAdapter.class);
        List<String> ids = new ArrayList<String>();
        for (OpusInfo opus : ((OpusListAdapter) list.getAdapter()).getOpusList()) {
            ids.add(opus.id);
        }
        // Comparing the list's toString checks both count and order: exactly two videos, 501 ahead
        // of 503.
        assertEquals("[501, 503]", ids.toString());

        // Tapping the first row, video 501, must start PlayerActivity.
        ScreenText.tap(list.getChildAt(0).findViewById(R.id.a9f));
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        // After the tap, OpusHolder's list starts with 501, the row that was tapped.
        assertEquals("501", ((OpusInfo) OpusHolder.getOpusList().get(0)).id);
    }

    @Test
    public void theTitleBarsTipOpensTheShareSheet() {
        AudioEntity song = new AudioEntity();
        // Only the id is set: the share sheet check needs no song name.
        song.audio_id = "401";
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AppNavigator.openAudioCollection(host, song, 1, 3);
        VideoCollectionActivity activity = Robolectric.buildActivity(VideoCollectionActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();

        // ShadowDialog.getLatestDialog returns the most recently shown dialog, or null if there is
        // none.
        ScreenText.tap(activity.findViewById(R.id.ads));
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The a39 view tells the share sheet apart from any other dialog the page might show.
        assertTrue(sheet != null && sheet.isShowing() && sheet.findViewById(R.id.a39) != null);
    }
}
