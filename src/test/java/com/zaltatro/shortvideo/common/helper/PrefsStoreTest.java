/*
 * Before each test it opens MMKV and then the store, as the app does at start. It then checks
 * three things: read offsets are kept per user and never go back, the report interval is clamped,
 * and the server time gap is read against device uptime.
 */
package com.zaltatro.shortvideo.common.helper;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.os.SystemClock;

import com.tencent.mmkv.MMKV;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The app's settings store (opened at start-up as FxApplication does) and what the message
 * centre keeps in it per user: how far each message list was read.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PrefsStoreTest {

    @Before
    public void openStore() {
        Context context = RuntimeEnvironment.getApplication();
        MMKV.initialize(context);
        PrefsStore.initStore(context);
    }

    @Test
    public void readOffsetsOnlyMoveForwardPerUser() {
        long user = 1001L;
        PrefsStore.setCommentOffset(user, 30);
        // The lower value 20 is ignored and 30 stays; a different user id reads 0 because nothing
        // was stored for it.
        PrefsStore.setCommentOffset(user, 20);
        assertEquals(30, PrefsStore.getCommentOffset(user));
        assertEquals(0, PrefsStore.getCommentOffset(user + 1));

        // Star, system and comment offsets are kept apart, so setting the first two leaves the
        // comment offset at 30.
        PrefsStore.setStarOffset(user, 5);
        PrefsStore.setSystemMaxOffset(user, 9);
        assertEquals(5, PrefsStore.getStarOffset(user));
        assertEquals(9, PrefsStore.getSystemMaxOffset(user));
        assertEquals(30, PrefsStore.getCommentOffset(user));
    }

    @Test
    public void reportIntervalIsClampedAndServerGapFollowsUptime() {
        // Both 500 and 0 read back as 300, so a value too high and zero alike end up at 300.
        PrefsStore.setBiPostTimeLength(500);
        assertEquals(300, PrefsStore.getBiPostTimeLength());
        PrefsStore.setBiPostTimeLength(0);
        assertEquals(300, PrefsStore.getBiPostTimeLength());

        // The getter gives back the stored value less the current elapsedRealtime, so 1000000000
        // reads as 1000000000 minus uptime.
        PrefsStore.setServerTimeGap(1000000000L);
        assertEquals(1000000000L - SystemClock.elapsedRealtime(), PrefsStore.getServerTimeGap());
    }
}
