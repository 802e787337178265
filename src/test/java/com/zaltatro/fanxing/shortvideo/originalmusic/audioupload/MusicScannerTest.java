/*
 * Feeds MusicScanner a fake media store and checks the song list it builds. MediaStoreProvider is
 * registered under the media store's authority and answers every query with the shared rows. The
 * song method fills those rows and, when asked, also backs a row with a real file in a temporary
 * folder. The test clears the rows, adds six songs, registers the provider, scans, then prints
 * each listed song's letter, name, singer and shown length in list order.
 */
package com.zaltatro.fanxing.shortvideo.originalmusic.audioupload;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.zaltatro.fanxing.shortvideo.originalmusic.entity.MusicEntity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The phone's songs offered for an original-music upload, read from the media store: only
 * mp3/m4a files that exist, the singer taken from "Singer-Title" when the store has none, the
 * list sorted by index letter with "#" last.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MusicScannerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Static because Robolectric creates the provider itself, so the test can hand it rows only
     * through shared state; the test clears it before adding its own.
     */
    public static final List<Object[]> rows = new ArrayList<Object[]>();

    /** The media store as the phone holds it: the rows above, whatever is asked. */
    public static class MediaStoreProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor takes whatever columns the scanner asks for. addRow needs each row to
            // hold exactly as many values as there are columns, so the eleven values must line up
            // with the scanner's projection by position.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : rows) {
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * The path is stored whether or not the file is created, so a row with exists false points at
     * a missing file.
     */
    private void song(int id, String fileName, String artist, int durationMs, boolean exists) throws Exception {
        File file = new File(folder.getRoot(), fileName);
        if (exists) {
            file.createNewFile();
        }
        // _ID, DISPLAY_NAME, TITLE, DURATION, ARTIST, ALBUM, YEAR, MIME_TYPE, SIZE, DATA, IS_MUSIC
        rows.add(new Object[]{id, fileName, fileName, durationMs, artist, "", 2016, "audio/mpeg", 1000,
                file.getAbsolutePath(), 1});
    }

    @Test
    public void songsOfTheMediaStoreAreListedByLetter() throws Exception {
        rows.clear();
        song(1, "1song.mp3", "x", 0, true);
        song(2, "zed.m4a", "z", 125000, true);
        song(3, "Adele-Hello.mp3", "<unknown>", 300000, true);
        song(4, "cover.jpg", "c", 0, true);
        song(5, "gone.mp3", "g", 0, false);
        song(6, "晴天.mp3", "周杰伦", 269000, true);
        // Registered after the rows are added, so the scan below reads all six.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");

        MusicScanner scanner = MusicScanner.getInstance();
        scanner.scanAllSongs(RuntimeEnvironment.getApplication());

        List<String> listed = new ArrayList<String>();
        for (MusicEntity song : scanner.getSongs()) {
            listed.add(song.letter + " " + song.displayname + " / " + song.singer + " " + song.durationShow);
        }
        // 300000 ms shows as 05:00, 269000 as 04:29 and 125000 as 02:05, while the zero-length
        // 1song shows null. cover.jpg and the missing gone.mp3 are left out, and the unknown
        // artist becomes Adele, the part of the name before the dash.
        assertEquals("[A Adele-Hello / Adele 05:00, Q 晴天 / 周杰伦 04:29, Z zed / z 02:05, # 1song / x null]", listed.toString());
    }
}
