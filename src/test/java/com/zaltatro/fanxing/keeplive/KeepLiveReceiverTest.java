/*
 * Drives KeepLiveReceiver by hand with a user-present broadcast, first with the preferences unset
 * and then with both switches on, and follows the services it starts through Robolectric's
 * shadows. Once it is switched on, the test creates and starts KeepLiveJobService. It then expects
 * a foreground notification with id 1, a periodic persisted job with id 1, and a started
 * FakeService that leaves the foreground and stops itself.
 */
package com.zaltatro.fanxing.keeplive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import com.zaltatro.shortvideo.common.util.PrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A broadcast to the keep-alive receiver, with its setting on, starts the keep-alive service: it
 * goes to the foreground, schedules its periodic job, and starts the service that takes its
 * notification away and stops. With the setting off (the default) a broadcast starts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class KeepLiveReceiverTest {

    /**
     * Drains the application's queue of started services until it finds one of the given class,
     * and returns null when the queue runs out. Intents of other classes are used up along the
     * way, so each call sees only starts not yet taken.
     */
    private static Intent nextService(Application app, Class<?> service) {
        Intent start;
        while ((start = shadowOf(app).getNextStartedService()) != null) {
            if (service.getName().equals(start.getComponent().getClassName())) {
                return start;
            }
        }
        return null;
    }

    @Test
    public void aBroadcastKeepsTheAppAliveWhenSwitchedOn() {
        Application app = RuntimeEnvironment.getApplication();
        new KeepLiveReceiver().onReceive(app, new Intent(Intent.ACTION_USER_PRESENT));
        assertEquals(null, nextService(app, KeepLiveJobService.class));

        // Sets both preference flags before the second broadcast, which, unlike the first, is
        // expected to start KeepLiveJobService.
        PrefsUtil.put(app, "KEEP_LIVE_RECEIVER", true);
        PrefsUtil.put(app, "START_JOB_SCHEDULER", true);
        new KeepLiveReceiver().onReceive(app, new Intent(Intent.ACTION_USER_PRESENT));
        Intent keepLive = nextService(app, KeepLiveJobService.class);
        assertNotNull(keepLive);
        KeepLiveJobService service = Robolectric.buildService(KeepLiveJobService.class, keepLive).create().startCommand(0, 1).get();
        assertEquals(1, shadowOf(service).getLastForegroundNotificationId());
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(1);
        assertTrue(job.isPeriodic());
        assertTrue(job.isPersisted());

        // FakeService's start is looked up only after KeepLiveJobService has run its start
        // command, since that service is what starts it.
        FakeService fake = Robolectric.buildService(FakeService.class, nextService(app, FakeService.class)).create().startCommand(0, 1).get();
        assertTrue(shadowOf(fake).isForegroundStopped());
        assertTrue(shadowOf(fake).isStoppedBySelf());
    }
}
