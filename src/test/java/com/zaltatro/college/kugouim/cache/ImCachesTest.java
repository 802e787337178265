/*
 * Tests BoundedSortedList as the IM cache of one conversation, using a minimal timed message. The
 * tests check the order by time, that repeated or null inserts are ignored, and that the oldest
 * message is dropped once the list is full.
 */
package com.zaltatro.college.kugouim.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The IM cache of a conversation: its messages kept in time order without duplicates; a full
 * one lets its oldest go.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImCachesTest {

    /**
     * Msg is the smallest TimedItem: time is the sort key, and isDuplicate compares ids only.
     */
    private static class Msg implements TimedItem {
        final String id;
        final long time;

        Msg(String id, long time) {
            this.id = id;
            this.time = time;
        }

        @Override
        public long getTime() {
            return time;
        }

        @Override
        public boolean isDuplicate(TimedItem item) {
            return item instanceof Msg && ((Msg) item).id.equals(id);
        }
    }

    private static List<String> ids(BoundedSortedList<Msg> list) {
        List<String> ids = new ArrayList<String>();
        for (Msg msg : list.toList()) {
            ids.add(msg.id);
        }
        return ids;
    }

    @Test
    public void conversationKeepsMessagesInTimeOrder() {
        BoundedSortedList<Msg> list = new BoundedSortedList<Msg>("chat-1");
        // A new list gives null from toList rather than an empty list, so ids() is only called
        // after an insert.
        assertNull(list.toList());

        list.insertSorted(new Msg("b", 3));
        list.insertSorted(new Msg("d", 5));
        // The inserts arrive out of order, so getFirst being the oldest and getLast the newest
        // shows that each one was placed by time.
        list.insertSorted(new Msg("a", 1));
        list.insertSorted(new Msg("c", 4));
        assertEquals("[a, b, c, d]", ids(list).toString());
        assertEquals("a", list.getFirst().id);
        assertEquals("d", list.getLast().id);
    }

    @Test
    public void redeliveredMessageIsNotListedTwice() {
        BoundedSortedList<Msg> list = new BoundedSortedList<Msg>("chat-1");
        list.insertSorted(new Msg("a", 1));
        list.insertSorted(new Msg("b", 2));
        // The repeated b and the null are both expected to leave the list unchanged.
        list.insertSorted(new Msg("b", 2));
        list.insertSorted(null);
        assertEquals("[a, b]", ids(list).toString());
    }

    @Test
    public void aFullConversationLetsItsOldestMessageGo() {
        BoundedSortedList<Msg> list = new BoundedSortedList<Msg>("chat-1");
        // Of the 1026 rising messages, the assertions expect only m1 to be dropped, which leaves
        // 1025, from m2 to m1026.
        for (int i = 1; i <= 1026; i++) {
            list.insertSorted(new Msg("m" + i, i));
        }
        List<String> ids = ids(list);
        assertEquals("m2", ids.get(0));
        assertEquals("[m1025, m1026]", ids.subList(ids.size() - 2, ids.size()).toString());
    }
}
