/*
 * Follows a hot-fix restart from event to alarm. A FixEvent posted on the default EventBus makes
 * the resumed screen start FixDialogActivity. That activity shows an AlertDialog with the restart
 * question, and its positive button schedules an alarm whose PendingIntent opens SplashActivity.
 * The main looper is idled after building the dialog activity and again after the click, so queued
 * work runs before the asserts.
 */
package com.zaltatro.fanxing.core.hotfix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.zaltatro.fanxing.core.hotfix.event.FixEvent;
import com.zaltatro.fanxing.core.modul.user.ui.UserChangeNikeNameActivity;
import com.zaltatro.fanxing.splash.ui.SplashActivity;
import com.zaltatro.shortvideo.common.base.SdkFacade;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import de.greenrobot.event.EventBus;

/**
 * An installed fix (FixEvent above level 1) makes the open screen start the fix dialog; "重启"
 * schedules the app's restart through the splash.
 */
@RunWith(RobolectricTestRunner.class)
public class FixDialogActivityTest {

    @Test
    public void fixEventAsksForARestart() {
        // setup() drives the screen through to resumed, so it is showing when the event is posted.
        UserChangeNikeNameActivity screen = Robolectric.buildActivity(UserChangeNikeNameActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserChangeNikeNameActivity.class)).setup().get();
        // Level 2 is above 1, the level at which the screen asks for a restart.
        EventBus.getDefault().post(new FixEvent(2));
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(FixDialogActivity.class.getName(), intent.getComponent().getClassName());

        // The dialog activity is built from the exact intent the screen started, so it gets the
        // same extras.
        Robolectric.buildActivity(FixDialogActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("已经紧急修复一个严重问题，是否重启应用?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // the restart goes through the application the app keeps (the first of the test run)
        AlarmManager alarms = (AlarmManager) SdkFacade.getApplication().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertNotNull(alarm);
        // The alarm's PendingIntent wraps an intent for SplashActivity, so when it fires the app
        // relaunches from the splash.
        assertEquals(SplashActivity.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }
}
