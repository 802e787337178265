/*
 * Checks that a player starting asks each other registered member to stop. Members write their
 * names into a shared list when asked, and the order of that list shows who was asked and how
 * often.
 */
package com.zaltatro.collegeshortvideo.module.player.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * One thing plays at a time: a page that starts playing asks every other registered player
 * to stop, once each; a page that left is not asked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayControlManagerTest {

    /**
     * Filled by every Player of this test, in the order the manager calls onAskStop.
     */
    private final List<String> stopped = new ArrayList<String>();

    private class Player implements PlayControlMember {
        final String name;

        Player(String name) {
            this.name = name;
        }

        @Override
        public void onAskStop(PlayControlManager manager) {
            assertSame(PlayControlManager.getInstance(), manager);
            stopped.add(name);
        }
    }

    @Test
    public void startingOnePlayerStopsTheOthers() {
        PlayControlManager manager = PlayControlManager.getInstance();
        Player feed = new Player("feed");
        Player music = new Player("music");
        Player gone = new Player("gone");
        manager.registerMember(feed);
        manager.registerMember(music);
        // Registering music a second time must not make it be asked twice, because the first
        // assertion expects its name once.
        manager.registerMember(music);
        manager.registerMember(gone);
        manager.removeMember(gone);

        manager.askOthersToStop(feed);
        assertEquals("[music]", stopped.toString());

        manager.askOthersToStop(music);
        assertEquals("[music, feed]", stopped.toString());

        // The manager comes from getInstance, so without these removals these members would stay
        // registered into later tests.
        manager.removeMember(feed);
        manager.removeMember(music);
    }
}
