/*
 * Checks the FollowUidCache singleton, which is cleared first so that state from earlier uses
 * cannot leak in. Removing 1 leaves 700 in place, one remove after two adds of 700 leaves it gone,
 * and clearUids drops everything.
 */
package com.zaltatro.fanxing.modul.mobilelive.follow.cache;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The users followed in this session: a follow adds, an unfollow removes that user (not a
 * position), a logout clears.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FollowUidCacheTest {

    @Test
    public void followUnfollowAndLogout() {
        FollowUidCache cache = FollowUidCache.getInstance();
        cache.clearUids();
        cache.addUid(1L);
        cache.addUid(700L);
        // A second add of 700; the single removeUid below is still enough to make containsUid
        // false.
        cache.addUid(700L);
        assertTrue(cache.containsUid(700L));

        cache.removeUid(1L);
        assertFalse(cache.containsUid(1L));
        assertTrue(cache.containsUid(700L));
        cache.removeUid(700L);
        assertFalse(cache.containsUid(700L));

        cache.addUid(5L);
        cache.clearUids();
        assertFalse(cache.containsUid(5L));
    }
}
