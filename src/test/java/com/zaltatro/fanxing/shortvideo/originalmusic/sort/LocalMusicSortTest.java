package com.zaltatro.fanxing.shortvideo.originalmusic.sort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.zaltatro.fanxing.shortvideo.originalmusic.entity.MusicEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * P3: the local songs offered for an original-music upload: only mp3/m4a files, titles turned
 * into pinyin, the list sorted by index letter with "#" and unknown letters last.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalMusicSortTest {

    @Test
    @SuppressWarnings("unchecked")
    public void songsSortByIndexLetterWithOthersLast() {
        List<MusicEntity> songs = new ArrayList<MusicEntity>();
        for (String letter : new String[]{"#", "?", "B", "A", "Z", null}) {
            MusicEntity song = new MusicEntity();
            song.letter = letter;
            songs.add(song);
        }
        SortUtil.initLetterIndex();
        Collections.sort(songs, new MusicLetterComparator());

        List<String> letters = new ArrayList<String>();
        for (MusicEntity song : songs) {
            letters.add(song.letter);
        }
        assertEquals("[A, B, Z, #, ?, null]", letters.toString());
    }

    @Test
    public void onlyMp3AndM4aAreSongs() {
        assertTrue(SortUtil.isAudioFile("a.b.MP3"));
        assertTrue(SortUtil.isAudioFile("song.m4a"));
        assertFalse(SortUtil.isAudioFile("cover.jpg"));
        assertFalse(SortUtil.isAudioFile("mp3.wav"));
        assertFalse(SortUtil.isAudioFile(""));
    }

    @Test
    public void chineseTitleBecomesPinyin() {
        assertEquals("zhangsha", PinyinUtil.toPinyin("长沙"));
        assertEquals("a1", PinyinUtil.toPinyin("a1"));
        assertEquals("", PinyinUtil.toPinyin(null));
    }
}
