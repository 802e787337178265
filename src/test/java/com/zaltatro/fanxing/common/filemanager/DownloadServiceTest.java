/*
 * Drives a video save end to end: a DownloadShareHandler restored with a link and a folder starts
 * DownloadService, the test runs each started service by hand, and DownloadController passes every
 * status change to a listener that records it. The save helper then idles the main looper until
 * the last report reaches status 1 or 4, the two end states the tests assert, 1 for a saved file
 * and 4 for a failure. A resumed save is set up by leaving a half file under the temporary name
 * before saving. A last test writes the song table as database version 7 and checks that the
 * controller still reads its row.
 */
package com.zaltatro.fanxing.common.filemanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;

import com.zaltatro.fanxing.b.b.share.DownloadShareHandler;
import com.zaltatro.fanxing.common.filemanager.entity.DownloadItem;
import com.zaltatro.shortvideo.common.util.Md5Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The share sheet's "save" hands a video's address to the download service; the file manager tells
 * its listeners (as the player listens) the download's progress and end: the stand-in's file is saved
 * whole, and an address it does not serve ends in a failure.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    /**
     * Every item the controller reports, in arrival order; last() reads the final one and throws
     * if no report has arrived yet.
     */
    private final List<DownloadItem> reports = new ArrayList<DownloadItem>();

    /**
     * Only onItemChanged records anything; removals are ignored because no test removes an item.
     */
    private final DownloadController.DownloadListener2 player = new DownloadController.DownloadListener2() {
        public void onItemChanged(DownloadItem item) {
            reports.add(item);
        }

        public void onItemRemoved(String hash) {
        }
    };

    /** Saves the address as the share sheet does; the phone runs the service. Returns the last report. */
    private DownloadItem save(String address, File dir) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // The listener is added before the save starts so that the first progress reports are not
        // missed.
        DownloadController.getInstance(app).addListener(player);
        Bundle video = new Bundle();
        video.putString("extra_key_VIDEO_LINK", address);
        video.putString("extra_key_VIDEO_DOWNLOAD_DIR", dir.getPath());
        // Restoring this bundle on the handler is what starts the save; the handler needs a live
        // activity, so one is built and set up first.
        new DownloadShareHandler(Robolectric.buildActivity(Activity.class).setup().get()).restoreState(video);
        Intent start;
        // Robolectric only records startService calls, so each queued intent is turned into a
        // created service and given one start command; the loop also drains services started while
        // earlier ones were handled.
        while ((start = shadowOf(app).getNextStartedService()) != null) {
            Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
        }
        // Up to 100 rounds of 100 ms looper time plus 20 ms real sleep, so the download thread can
        // work and its reports posted to the main thread get delivered.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (!reports.isEmpty() && (last().getStatus() == 1 || last().getStatus() == 4)) {
                break;
            }
            Thread.sleep(20);
        }
        return last();
    }

    private DownloadItem last() {
        return reports.get(reports.size() - 1);
    }

    @Test
    public void aVideoIsSavedWithItsProgress() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Camera");
        DownloadItem done = save("http://media.example/files/video1.mp4", dir);
        assertEquals(1, done.getStatus());
        // The file the local server serves for this address, read from its data folder, must equal
        // the saved file byte for byte.
        byte[] served = Files.readAllBytes(new File("stubs/server/data/files/video1.mp4").toPath());
        assertArrayEquals(served, Files.readAllBytes(new File(done.getPath()).toPath()));
        boolean progress = false;
        for (DownloadItem report : reports) {
            // At least one report in status 5 with bytes already counted shows that progress was
            // reported before the end.
            progress |= report.getStatus() == 5 && report.getDownloadedBytes() > 0;
        }
        assertTrue(progress);
    }

    @Test
    public void aSaveBrokenOffResumesWhole() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Camera");
        String address = "http://media.example/files/video1.mp4";
        byte[] served = Files.readAllBytes(new File("stubs/server/data/files/video1.mp4").toPath());
        dir.mkdirs();
        // A file half the served length, named by the link's MD5 plus .mp4.temp, is an interrupted
        // save; the result must still equal the whole served file, not the half followed by a full
        // copy.
        Files.write(new File(dir, Md5Util.md5(address) + ".mp4.temp").toPath(), Arrays.copyOf(served, served.length / 2));
        DownloadItem done = save(address, dir);
        assertEquals(1, done.getStatus());
        assertArrayEquals(served, Files.readAllBytes(new File(done.getPath()).toPath()));
    }

    @Test
    public void anAddressNotServedFails() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Camera");
        DownloadItem failed = save("http://media.example/files/gone.mp4", dir);
        assertEquals(4, failed.getStatus());
        // A failed save leaves no file at the item's path.
        assertFalse(new File(failed.getPath()).exists());
    }

    @Test
    public void songsKeptByAnOlderVersionAreReadAfterTheUpdate() {
        // the song table as the app's database version 7 kept it, with a downloaded song
        Application app = RuntimeEnvironment.getApplication();
        File file = app.getDatabasePath("svapp_song.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE svapp_song (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, size INTEGER, progress INTEGER, "
                + "hash VARCHAR, path TEXT, duration INTEGER, bitRate INTEGER, singer TEXT, display_name TEXT, status INTEGER, "
                + "song_id INTEGER, multi_track INTEGER, accompany_hash TEXT, accompany_url TEXT, audio_id TEXT UNIQUE, "
                + "audio_source INTEGER, accompany_status INTEGER, accompany_path TEXT, accompany_size INTEGER, accompany_progress INTEGER)");
        old.execSQL("INSERT INTO svapp_song (name, path, status, song_id, audio_id) VALUES ('晨光', '/songs/401.mp3', 1, 401, '401')");
        // The version is stored so that opening through the controller meets an older database
        // rather than a fresh one.
        old.setVersion(7);
        // Closed first so that the controller opens the file on its own.
        old.close();
        DownloadController.getInstance(app).addListener(player);
        // The row is looked up by its audio_id 401 and must keep the path it was stored with.
        assertEquals("/songs/401.mp3", DownloadController.getInstance(app).getDownloadItem("401").getPath());
    }
}
