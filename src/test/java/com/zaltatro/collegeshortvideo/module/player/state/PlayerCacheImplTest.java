/*
 * Exercises the player's video list through PlayerCacheImpl. Lists are built by appending one
 * video at a time. The tests then set the playing index, delete by id, append or replace pages,
 * merge fetched details, and ask whether the current item is last. The current index is expected
 * to follow the playing video across deletions and to fall to -1 once the list is empty.
 */
package com.zaltatro.collegeshortvideo.module.player.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.zaltatro.collegeshortvideo.module.player.entity.OpusInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * The player's list of videos: which one plays, what happens when one is deleted, and the
 * details fetched later merged into the listed one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayerCacheImplTest {

    private static OpusInfo opus(String id) {
        OpusInfo opus = new OpusInfo();
        opus.id = id;
        return opus;
    }

    /**
     * Each id goes in as its own one-video page with the replace flag off, so ids keep their
     * order: cacheOf("a", "b") puts a at 0 and b at 1.
     */
    private static PlayerCache cacheOf(String... ids) {
        PlayerCache cache = new PlayerCacheImpl();
        for (String id : ids) {
            cache.setOpusList(Arrays.asList(opus(id)), false);
        }
        return cache;
    }

    @Test
    public void deletingAVideoKeepsTheCurrentOnePlaying() {
        PlayerCache cache = cacheOf("a", "b", "c", "d");
        cache.setCurrentIndex(2);
        assertEquals("c", cache.getVideoId());

        // Deleting a video before the current one shifts the current one down: c goes from index 2
        // to 1 and keeps playing.
        cache.removeOpusById("a");
        assertEquals(1, cache.getCurrentIndex());
        assertEquals("c", cache.getVideoId());

        // removing the current one moves on to the next
        cache.removeOpusById("c");
        assertEquals("d", cache.getVideoId());

        // removing the last one steps back to the new last
        cache.removeOpusById("d");
        assertEquals("b", cache.getVideoId());

        cache.removeOpusById("b");
        assertEquals(-1, cache.getCurrentIndex());
        assertNull(cache.getOpusInfo());
        assertEquals("", cache.getVideoId());
    }

    @Test
    public void nextPageAppendsAndRefreshReplaces() {
        PlayerCache cache = cacheOf("a");
        assertTrue(cache.hasNextPage());
        cache.setOpusList(Arrays.asList(opus("b"), opus("c")), false);
        assertEquals(3, cache.getOpusList().size());
        assertEquals("b", cache.getOpusInfo("b").id);

        // With the flag true, the three listed videos are dropped, so x is alone and position 1 is
        // past the end.
        cache.setOpusList(Arrays.asList(opus("x")), true);
        assertEquals(1, cache.getOpusList().size());
        assertEquals("x", cache.getOpusInfo(0).id);
        assertNull(cache.getOpusInfo(1));
    }

    @Test
    public void fetchedDetailsMergeOnlyIntoTheSameVideo() {
        PlayerCache cache = cacheOf("a", "b");
        OpusInfo listed = cache.getOpusInfo(1);

        OpusInfo details = opus("b");
        details.likes = 99;
        // Details for the same id are copied into the listed object rather than replacing it, so
        // references already held to it see the new likes.
        cache.updateOpusInfo(1, details);
        assertSame(listed, cache.getOpusInfo(1));
        assertEquals(99, listed.likes);
        assertTrue(listed.isHasCache());

        // a stale position holding another video is left alone
        OpusInfo stale = opus("z");
        stale.likes = 5;
        cache.updateOpusInfo(0, stale);
        assertEquals("a", cache.getOpusInfo(0).id);
        assertEquals(0, cache.getOpusInfo(0).likes);
        assertFalse(cache.getOpusInfo(0).isHasCache());
    }

    @Test
    public void lastItemIsNeverTheFirst() {
        PlayerCache cache = cacheOf("a", "b", "c");
        cache.setCurrentIndex(2);
        assertTrue(cache.isLastItem());
        assertTrue(cache.isLastOpus(cache.getOpusInfo(2)));

        PlayerCache single = cacheOf("a");
        // A single video is both first and last, and the test expects isLastItem to be false for
        // it.
        single.setCurrentIndex(0);
        assertFalse(single.isLastItem());
    }
}
