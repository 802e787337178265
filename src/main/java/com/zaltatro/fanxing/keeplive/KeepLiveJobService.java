/*
 * Service started by KeepLiveManager that, on each start command, enters the foreground, starts
 * FakeService, optionally registers itself as a persisted periodic job, and picks sticky or
 * default restart mode from stored flags. The job callbacks do no work. When destroyed with the
 * sticky flag on, it asks KeepLiveManager to start the keep-alive service again, so start and
 * destroy form a loop controlled by the stored flags.
 */
package com.zaltatro.fanxing.keeplive;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.zaltatro.shortvideo.common.base.SdkFacade;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class KeepLiveJobService extends JobService {

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        startForeground(1, new Notification());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Intent fake = new Intent(this, FakeService.class);
            startService(fake);
        }
        if (KeepLiveManager.isJobSchedulerEnabled()) {
            try {
                JobScheduler scheduler = (JobScheduler) SdkFacade.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE);
                JobInfo.Builder builder = new JobInfo.Builder(0x01, new ComponentName(SdkFacade.getApplication(), KeepLiveJobService.class));
                // The period is 30 * 1000 ms, i.e. 30 seconds; with the fixed job id 0x01, a later
                // schedule call replaces the earlier job.
                builder.setPeriodic(30 * 1000);
                builder.setPersisted(true);
                scheduler.schedule(builder.build());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Flag on returns START_STICKY; flag off returns whatever the superclass returns.
        return !KeepLiveManager.isServiceStartSticky() ? super.onStartCommand(intent, flags, startId) : START_STICKY;
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        // Returning false marks each job run as already finished.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (KeepLiveManager.isServiceStartSticky()) {
            KeepLiveManager.startKeepLive();
        }
    }
}
