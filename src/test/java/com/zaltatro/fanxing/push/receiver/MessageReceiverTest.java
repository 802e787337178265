package com.zaltatro.fanxing.push.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.ScreenText;
import com.zaltatro.collegeshortvideo.module.homepage.ui.MainFrameActivity;
import com.zaltatro.collegeshortvideo.module.msgcenter.ui.CSVMsgListFragment;
import com.zaltatro.collegeshortvideo.module.topic.ui.TopicActivity;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.liveroom.FxCoreLiveActivity;
import com.zaltatro.fanxing.splash.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import server.StandIn;

/**
 * Pushes broadcast to the app's receiver as the push service hands them on: each one's notification
 * shows, and tapping it opens the app, which opens a topic's page (type 111) or the 消息 tab (113).
 */
@RunWith(RobolectricTestRunner.class)
public class MessageReceiverTest {

    @Test
    public void topicPushShowsItsNotificationAndOpensTheTopic() throws Exception {
        // Type 111 asks for a topic page; the topicId given here must come back on the
        // TopicActivity intent as extra_topic_id, and msgid becomes the broadcast's messageId,
        // here "m-7".
        Bundle extra = new Bundle();
        extra.putString("type", "111");
        extra.putString("topicId", "301");
        extra.putString("msgid", "7");
        MainFrameActivity frame = openFromItsNotification(extra, "校园早晨", "来看看今天的校园早晨");
        Intent topic = started(frame, TopicActivity.class);
        assertEquals("301", topic.getStringExtra("extra_topic_id"));
    }

    @Test
    public void messagePushOpensTheMessageTab() throws Exception {
        UserSession.login(1001, StandIn.get().store().signIn(1001));
        UserSession.setUserId(1001);
        try {
            Bundle extra = new Bundle();
            extra.putString("type", "113");
            extra.putString("msgid", "8");
            MainFrameActivity frame = openFromItsNotification(extra, "消息", "你有新的评论");
            ViewPager tabs = frame.findViewById(R.id.ub);
            // The main frame's first fragment hosts the tab pager, and a FragmentPagerAdapter tags
            // each page "android:switcher:<pager id>:<position>", so the current item's tag finds
            // the fragment on screen.
            Fragment shown = frame.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.ub + ":" + tabs.getCurrentItem());
            assertTrue(shown instanceof CSVMsgListFragment);
        } finally {
            UserSession.clear();
        }
    }

    /**
     * The push broadcast to the app's receiver: its one notification, whose tap opens the app; the main frame
     * that the splash opens.
     */
    private static MainFrameActivity openFromItsNotification(Bundle extra, String title, String description) throws Exception {
        // With the choreographer paused, frames come only as the looper's clock advances, so
        // animations started along the way don't run at once.
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The action and extras have the shape the receiver reads from the push service;
        // setPackage limits the broadcast to this app's receivers.
        Intent push = new Intent("com.xiaomi.mipush.MESSAGE_ARRIVED").setPackage(app.getPackageName())
                .putExtra("messageId", "m-" + extra.getString("msgid")).putExtra("title", title)
                .putExtra("description", description).putExtra("extra", extra);
        app.sendBroadcast(push);
        // Lets the receiver's posted work finish before the notifications are read.
        ScreenText.settle();

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        // The intent wrapped in the PendingIntent, which is what a tap on the notification would
        // fire.
        Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(FxCoreLiveActivity.class.getName(), tapped.getComponent().getClassName());

        // Building the activity from that intent plays the tap; it goes on to start the splash.
        Activity opener = Robolectric.buildActivity(FxCoreLiveActivity.class, tapped).setup().get();
        Intent launch = shadowOf(opener).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        ScreenText.settle();
        Intent main = started(splash, MainFrameActivity.class);
        MainFrameActivity frame = Robolectric.buildActivity(MainFrameActivity.class, main).setup().get();
        ScreenText.settle();
        return frame;
    }

    /** The activity of the class that the activity started (a first start's guide may come before). */
    private static Intent started(Activity activity, Class<?> type) {
        // Each call pops the next started intent and null ends the queue; intents without a
        // component are skipped, as are ones for other classes.
        for (Intent next = shadowOf(activity).getNextStartedActivity(); next != null; next = shadowOf(activity).getNextStartedActivity()) {
            if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        throw new AssertionError(type.getSimpleName() + " not started");
    }
}
