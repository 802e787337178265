/*
 * Checks the message loop that a holder subclass receives messages on. The first test binds the
 * holder to the main looper and advances Robolectric's clock, so immediate, delayed and removed
 * messages can be checked in delivery order. It also checks that after release nothing is obtained
 * or delivered. The second test lets the holder start its own thread and waits on a monitor until
 * a runnable posted after the message has run.
 */
package com.zaltatro.college.kugouim.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The message loop the IM socket client and the friend list run on: messages sent (now or
 * later) reach the holder on its looper; once released nothing is sent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessageHandlerHolderTest {

    /**
     * Records each delivered message's what, so the test can compare delivery order as the list's
     * string form.
     */
    private static class Holder extends MessageHandlerHolder {
        final List<Integer> handled = new ArrayList<Integer>();

        @Override
        protected void handleMessage(Message message) {
            handled.add(message.what);
        }
    }

    @Test
    public void messagesReachTheHolderUntilReleased() {
        Holder holder = new Holder();
        holder.bindLooper(Looper.getMainLooper());
        holder.sendEmptyMessage(1);
        // Message 2 is due after 1000 ms and message 3 after 2000 ms, but message 3 is removed
        // before it is due, so it must never arrive.
        holder.sendEmptyMessageDelayed(2, 1000);
        holder.sendEmptyMessageDelayed(3, 2000);
        holder.removeMessages(3);
        Message message = holder.obtainMessage(4);
        // A zero delay puts message 4 ahead of message 2, which is why the expected order is 1, 4,
        // 2.
        holder.sendMessageDelayed(message, 0);

        // Three seconds of looper time covers every remaining delay, so whatever is still queued
        // after this must have been removed.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertEquals("[1, 4, 2]", holder.handled.toString());

        holder.release();
        // A released holder hands out no messages, and the send below must be dropped rather than
        // queued.
        assertNull(holder.obtainMessage(5));
        holder.sendEmptyMessage(6);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[1, 4, 2]", holder.handled.toString());
    }

    @Test
    public void ownThreadDeliversToo() throws Exception {
        final Holder holder = new Holder();
        holder.startWithNewThread();
        final Object done = new Object();
        // The monitor is held while posting, so the runnable's notify cannot run before wait
        // releases the monitor; a notify sent too early would be missed.
        synchronized (done) {
            holder.sendEmptyMessage(7);
            // The runnable is queued behind message 7 on the same looper, so when it notifies,
            // message 7 has already been handled.
            holder.post(new Runnable() {
                public void run() {
                    synchronized (done) {
                        done.notify();
                    }
                }
            });
            // The wait is bounded so a stalled thread fails the assertion instead of hanging the
            // run.
            done.wait(5000);
        }
        assertEquals("[7]", holder.handled.toString());
        holder.release();
    }
}
