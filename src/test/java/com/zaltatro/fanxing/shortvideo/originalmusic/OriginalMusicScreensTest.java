/*
 * Exercises the original-music upload screens and two of the protocols behind them. Setup writes a
 * song to external storage and serves it to MusicScanner through a test media provider. openUpload
 * starts UploadOriginalMusicActivity through AppNavigator from a plain activity, pickSong goes
 * through SelectLocalAudioActivity and feeds its result back, and uploadSong adds a cropped cover
 * and names before the final step taps. The song field holds the fixture bytes, so the last test
 * can compare the stored upload byte for byte against the StandIn store.
 */
package com.zaltatro.fanxing.shortvideo.originalmusic;

import static com.zaltatro.fanxing.shortvideo.song.ui.AudioChoiceActivityTest.tap;
import static com.zaltatro.fanxing.shortvideo.song.ui.AudioChoiceActivityTest.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.ScreenText;
import com.zaltatro.collegeshortvideo.Screens;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.modul.photo.ui.PhotoListActivityTest;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.shortvideo.protocol.AudioListProtocol;
import com.zaltatro.fanxing.shortvideo.originalmusic.audioupload.MusicScanner;
import com.zaltatro.fanxing.shortvideo.originalmusic.audioupload.MusicScannerTest;
import com.zaltatro.fanxing.shortvideo.originalmusic.upload.BucketAuthorizer;
import com.zaltatro.fanxing.shortvideo.originalmusic.widget.LetterListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.nio.file.Files;

import server.StandIn;

/**
 * Original music, as the talent application opens its upload (AppNavigator.openOriginalMusicUpload):
 * the local audio picker lists the phone's songs from its media store, in view, and picks one; the
 * song, its cover and details upload to the stand-in, which then lists the song among the user's.
 */
@RunWith(RobolectricTestRunner.class)
public class OriginalMusicScreensTest {

    /**
     * The fixture song's bytes, read again in each test's setup and compared with the bytes the
     * store recorded as uploaded.
     */
    private byte[] song;

    /** A song on the phone, in its media store, which the main frame scans at start; and a picture. */
    @Before
    public void phoneHoldsASong() throws Exception {
        // Paused so that frame callbacks run only when the helpers advance the main looper.
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The path is relative to the working directory of the test run. A missing fixture makes
        // setup fail with an IOException.
        song = Files.readAllBytes(new File("stubs/server/data/files/song2.mp3").toPath());
        File file = new File(app.getExternalFilesDir(null), "阿杰-操场之歌.mp3");
        Files.write(file.toPath(), song);
        // rows is static in MusicScannerTest, so it is cleared before the single song is added.
        // The values follow the column order in the comment below, and DATA points at the file
        // just written.
        MusicScannerTest.rows.clear();
        // _ID, DISPLAY_NAME, TITLE, DURATION, ARTIST, ALBUM, YEAR, MIME_TYPE, SIZE, DATA, IS_MUSIC
        MusicScannerTest.rows.add(new Object[]{1, file.getName(), "操场之歌", 3000, "<unknown>", "", 2026, "audio/mpeg",
                song.length, file.getAbsolutePath(), 1});
        // The current media provider is kept before the test provider takes over the media
        // authority, so it can be put back after the scan.
        ContentProvider media = ShadowContentResolver.getProvider(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // The scan must run while the test provider is registered; moving it after the restore
        // below would make it read the original provider instead.
        Robolectric.setupContentProvider(MusicScannerTest.MediaStoreProvider.class, "media");
        MusicScanner.getInstance().scanAllSongs(app);
        // the scan read, the phone's media store answers again, with its picture
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
        // Puts a 400 by 300 picture on the phone for the cover step's picker.
        PhotoListActivityTest.phonePicture(400, 300);
    }

    @After
    public void signOut() {
        UserSession.clear();
    }

    /**
     * Builds a plain activity as the caller, has the navigator start the upload with from_daren
     * set, and builds the upload screen from the intent that call started. The title check
     * confirms the right screen opened.
     */
    private static UploadOriginalMusicActivity openUpload() {
        Activity talent = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle bundle = new Bundle();
        bundle.putBoolean("from_daren", true);
        AppNavigator.openOriginalMusicUpload(talent, bundle);
        UploadOriginalMusicActivity upload = Robolectric.buildActivity(UploadOriginalMusicActivity.class,
                shadowOf(talent).getNextStartedActivity()).setup().get();
        assertEquals("上传原创音乐", upload.getTopBar().getTitleTextView().getText().toString());
        return upload;
    }

    /** Picks the phone's song in the local audio picker, as the upload's first step opens it. */
    private static void pickSong(UploadOriginalMusicActivity upload) throws Exception {
        // The picker's intent is kept so its result can be delivered back as the answer to that
        // request.
        tap(upload.findViewById(R.id.ra));
        Intent toPicker = shadowOf(upload).getNextStartedActivity();
        SelectLocalAudioActivity picker = Robolectric.buildActivity(SelectLocalAudioActivity.class, toPicker).setup().get();
        ListView list = picker.findViewById(R.id.ok);
        assertEquals("本地音频", picker.getTopBar().getTitleTextView().getText().toString());
        assertTrue(Screens.inView(ScreenText.waitFor(list, "阿杰-操场之歌.mp3").get(0)));
        // The side index must list exactly one letter, A, for the single song.
        assertArrayEquals(new String[]{"A"}, ((LetterListView) picker.findViewById(R.id.ol)).getLetters());
        // Clicking row 0 picks the song. Once the picker finishes, its result code and intent are
        // replayed into the upload screen as the answer to toPicker.
        list.performItemClick(list.getChildAt(0), 0, 0);
        waitUntil(picker::isFinishing);
        shadowOf(upload).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void localAudioPickerListsThePhonesSongs() throws Exception {
        UploadOriginalMusicActivity upload = openUpload();
        // step 1 of 3: the steps not reached yet read grey, lighter than the current one
        View steps = upload.findViewById(R.id.rv);
        // The current step's colour is the baseline. Each later step must be a grey, with equal
        // red, green and blue, whose red is higher than the baseline's. For example, a current
        // 0x333333 (red 51) passes against a step of 0x999999 (red 153).
        int current = ScreenText.find(steps, "选择音乐").get(0).getCurrentTextColor();
        for (String step : new String[]{"填写信息", "上传完成"}) {
            int colour = ScreenText.find(steps, step).get(0).getCurrentTextColor();
            assertTrue(step, Color.red(colour) == Color.green(colour) && Color.green(colour) == Color.blue(colour)
                    && Color.red(colour) > Color.red(current));
        }
        pickSong(upload);
        assertEquals("阿杰-操场之歌.mp3", ((TextView) upload.findViewById(R.id.rb)).getText().toString());
    }

    /** Picks the phone's song and uploads it with its details, as the upload's steps take them. */
    public static void uploadSong(UploadOriginalMusicActivity upload) throws Exception {
        pickSong(upload);
        // The first tap on R.id.rx moves on from the chosen song to the details.
        tap(upload.findViewById(R.id.rx));

        // the details: a cover, the phone's picture picked and cropped, names
        tap(upload.findViewById(R.id.ri));
        PhotoListActivityTest.pickAndCrop(upload);
        waitUntil(() -> !upload.findViewById(R.id.rj).isShown());
        // Each of the four detail fields must show a non-empty hint. Only three of them get text
        // below, so R.id.rm stays empty.
        for (int field : new int[]{R.id.rl, R.id.rm, R.id.ro, R.id.rq}) {
            assertTrue(((EditText) upload.findViewById(field)).getHint().length() > 0);
        }
        ((EditText) upload.findViewById(R.id.rl)).setText("操场之歌");
        ((EditText) upload.findViewById(R.id.ro)).setText("阿杰");
        ((EditText) upload.findViewById(R.id.rq)).setText("阿杰");
        // Two more taps on R.id.rx follow the details, and the helper returns only once the upload
        // screen is finishing.
        tap(upload.findViewById(R.id.rx));
        tap(upload.findViewById(R.id.rx));
        waitUntil(upload::isFinishing);
    }

    /** The upload's authorization carries the user's id and token, so it is asked over HTTPS. */
    @Test
    public void uploadAuthorizationIsAskedOverHttps() throws Exception {
        UserSession.login(1002, StandIn.get().store().signIn(1002));
        // A one-element array lets the anonymous callback store a value the test can read, since
        // captured locals must be effectively final.
        JSONObject[] answer = new JSONObject[1];
        // Only onData records anything, so an error, a parse failure or no network leaves answer
        // null and the wait below does not end.
        new BucketAuthorizer(RuntimeEnvironment.getApplication(), 2).requestAuthorization("bucket-auth.mp3", "schoolaudio",
                new BucketAuthorizer.AuthorizerCallback() {
            @Override
            public void onNoNetwork() {
            }

            @Override
            public void onError(int statusCode, String message) {
            }

            @Override
            public void onData(JSONObject data) {
                answer[0] = data;
            }

            @Override
            public void onParseError() {
            }
        });
        waitUntil(() -> answer[0] != null);
        // The store keeps the request under upload_auths, keyed by file name, together with the
        // scheme it arrived on.
        assertEquals("https", StandIn.get().store().find("upload_auths", "filename", "bucket-auth.mp3").get("scheme").getAsString());
    }

    @Test
    public void originalSongUploadsAndListsAmongTheUsersSongs() throws Exception {
        UserSession.login(1002, StandIn.get().store().signIn(1002));
        UploadOriginalMusicActivity upload = openUpload();
        uploadSong(upload);

        // The songs entry for user 1002 is the one this upload created; its file key leads to the
        // stored bytes, which are compared with the fixture.
        JsonObject published = StandIn.get().store().find("songs", "userid", 1002);
        assertEquals("操场之歌", published.get("audio_name").getAsString());
        assertEquals("阿杰", published.get("author_name").getAsString());
        assertArrayEquals(song, StandIn.get().store().uploaded(published.get("file").getAsString()));
        // the user's own song list (as the profile's originals page asks for it) holds it
        JSONArray[] mine = new JSONArray[1];
        // Asked with 0, the id 1002 and an empty string. Only onArray sets mine, so an empty,
        // failed or offline answer leaves the wait pending.
        new AudioListProtocol(upload).requestAudioList(0, 1002, "", new HttpProtocol.JsonArrayCallback() {
            @Override
            public void onArray(JSONArray array) {
                mine[0] = array;
            }

            @Override
            public void onEmpty() {
            }

            @Override
            public void onFail(Integer code, String message) {
            }

            @Override
            public void onNetworkError() {
            }
        });
        waitUntil(() -> mine[0] != null);
        // Only the first entry is checked, so the new song has to be first in the list or the only
        // song in it.
        assertEquals("操场之歌", mine[0].getJSONObject(0).getString("audio_name"));
    }
}
