package com.zaltatro.fanxing.shortvideo.song.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.common.filemanager.DownloadService;
import com.zaltatro.fanxing.core.common.utils.CacheDirUtil;
import com.zaltatro.fanxing.shortvideo.song.adapter.AudioAdapter;
import com.zaltatro.fanxing.shortvideo.song.entity.AccompanyInfoEntity;
import com.zaltatro.fanxing.shortvideo.song.ui.AudioChoiceActivity;
import com.zaltatro.shortvideo.common.util.Md5Util;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Collections;

/**
 * An accompaniment download (task type 6) reports its state and file to the song list: the
 * download service runs the task, the download engine sends its messages, and the song choice
 * that the recorder opened for a result gets the accompaniment's path and returns the song.
 */
@RunWith(RobolectricTestRunner.class)
public class AccompanyDownloadTest {

    @Test
    public void finishedAccompanimentReachesTheSongList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // RecordControllerImpl opens the song choice this way.
        Intent intent = new Intent(app, AudioChoiceActivity.class);
        intent.putExtra("audio_mode", 1);
        AudioChoiceActivity choice = Robolectric.buildActivity(AudioChoiceActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ListView songs = choice.findViewById(R.id.ajt);
        AudioAdapter adapter = (AudioAdapter) ((HeaderViewListAdapter) songs.getAdapter()).getWrappedAdapter();

        // The accompaniment is already whole where the engine saves it; a complete file whose MD5
        // is the audio id is reused without fetching.
        byte[] content = "accompaniment".getBytes("UTF-8");
        String audioId = Md5Util.md5(content);
        File saved = new File(CacheDirUtil.getDownloadDir(app), Md5Util.md5(audioId + "accompany"));
        FileOutputStream out = new FileOutputStream(saved);
        out.write(content);
        out.close();

        AudioEntity song = new AudioEntity();
        song.audio_id = audioId;
        song.has_accompany = 1;
        song.accompany_url = "https://audio.example/accompany.mp3";
        AccompanyInfoEntity accompany = new AccompanyInfoEntity();
        accompany.url = song.accompany_url;
        accompany.setAudio_id(audioId);
        song.accompanyInfo = accompany;
        adapter.setData(Collections.singletonList(song));

        // As AudioAdapter.downloadAccompany starts it; the phone then runs the download service.
        AccompanyDownloadHelper.getInstance().startDownload(choice, accompany);
        Intent start;
        while ((start = shadowOf(app).getNextStartedService()) != null) {
            if (DownloadService.class.getName().equals(start.getComponent().getClassName())) {
                Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
            }
        }
        for (int i = 0; i < 250 && !choice.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(choice.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(choice).getResultCode());
        assertEquals(saved.getAbsolutePath(), accompany.path);
        assertFalse(accompany.isDownloading);
    }
}
