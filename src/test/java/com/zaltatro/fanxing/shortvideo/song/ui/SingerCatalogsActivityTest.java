/*
 * Walks the singer pages from the song choice down to one singer's songs, then chooses a song and
 * sends the result back up by hand. Each page is built from the intent the page before it started,
 * since Robolectric starts no activity by itself. The shared helpers wait for list rows and tap
 * them, idling a second before each tap and running any download the app starts. The three
 * receiveResult calls must run innermost first, because each page's result intent is read only
 * after its child's result has been delivered.
 */
package com.zaltatro.fanxing.shortvideo.song.ui;

import static com.zaltatro.fanxing.shortvideo.song.ui.AudioChoiceActivityTest.row;
import static com.zaltatro.fanxing.shortvideo.song.ui.AudioChoiceActivityTest.tap;
import static com.zaltatro.fanxing.shortvideo.song.ui.AudioChoiceActivityTest.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.ScreenText;
import com.zaltatro.fanxing.shortvideo.originalmusic.widget.LetterListView;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The singers, as the song choice's singer tag opens them: the stand-in's singer catalogues, a
 * catalogue's singers under their index letters, a singer's songs; a song chosen there goes back
 * through each page to the song choice's caller.
 */
@RunWith(RobolectricTestRunner.class)
public class SingerCatalogsActivityTest {

    @Test
    public void singerTagLeadsToASingersSongs() throws Exception {
        // Same phone setup as AudioChoiceActivityTest's @Before, which this class does not
        // inherit: frames draw only as the looper's clock moves, and every media file plays for
        // three seconds.
        ShadowChoreographer.setPaused(true);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        AudioChoiceActivity choice = AudioChoiceActivityTest.open(
                new Intent(RuntimeEnvironment.getApplication(), AudioChoiceActivity.class).putExtra("audio_mode", 1));
        tap(row(choice.findViewById(R.id.ajx), "歌手"));
        Intent toCatalogues = shadowOf(choice).getNextStartedActivity();
        SingerCatalogsActivity catalogues = Robolectric.buildActivity(SingerCatalogsActivity.class, toCatalogues).setup().get();
        assertEquals("歌手", catalogues.getTitle().toString());
        TextView groups = ScreenText.waitFor(catalogues.findViewById(R.id.ajb), "华语组合").get(0);
        // The tap goes to the text's parent, the row view, not to the text itself.
        tap((android.view.View) groups.getParent());

        Intent toSingers = shadowOf(catalogues).getNextStartedActivity();
        SingerCatalogsListActivity singers = Robolectric.buildActivity(SingerCatalogsListActivity.class, toSingers).setup().get();
        AbsListView list = singers.findViewById(R.id.ajd);
        ScreenText.waitFor(list, "青春合唱");
        LetterListView letters = singers.findViewById(R.id.aje);
        // One letter per singer initial in the catalogue: Q for 青春合唱 and X for 小乐队.
        assertArrayEquals(new String[]{"Q", "X"}, letters.getLetters());
        // the index shows the letter touched
        long now = SystemClock.uptimeMillis();
        // A press at x 1, one pixel above the index's bottom edge, falls on its last letter, X.
        letters.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, letters.getHeight() - 1, 0));
        assertEquals("X", ((TextView) singers.findViewById(R.id.ajf)).getText().toString());
        tap(row(list, "小乐队"));

        Intent toSongs = shadowOf(singers).getNextStartedActivity();
        AudioCatalogDetailActivity songs = Robolectric.buildActivity(AudioCatalogDetailActivity.class, toSongs).setup().get();
        assertEquals("小乐队", songs.getTitle().toString());
        android.view.View song = ScreenText.waitFor(songs.getWindow().getDecorView(), "晨光").get(0);
        // Climbs from the song's text to the first enclosing AbsListView, so the test needs no id
        // for the song list.
        while (!(song instanceof AbsListView)) {
            song = (android.view.View) song.getParent();
        }
        AbsListView songList = (AbsListView) song;
        // The preview has to play before the use button shows, as in
        // AudioChoiceActivityTest.choose.
        tap(row(songList, "晨光").findViewById(R.id.ad3));
        waitUntil(() -> row(songList, "晨光").findViewById(R.id.adk).isShown());
        tap(row(songList, "晨光").findViewById(R.id.adk));
        waitUntil(songs::isFinishing);
        assertEquals("401", ((AudioEntity) shadowOf(songs).getResultIntent().getParcelableExtra("music")).audio_id);

        // the result goes back through the singer pages to the song choice, which hands it on
        shadowOf(singers).receiveResult(toSongs, Activity.RESULT_OK, shadowOf(songs).getResultIntent());
        shadowOf(catalogues).receiveResult(toSingers, Activity.RESULT_OK, shadowOf(singers).getResultIntent());
        shadowOf(choice).receiveResult(toCatalogues, Activity.RESULT_OK, shadowOf(catalogues).getResultIntent());
        waitUntil(choice::isFinishing);
        assertEquals("401", ((AudioEntity) shadowOf(choice).getResultIntent().getParcelableExtra("music")).audio_id);
    }
}
