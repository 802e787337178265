/*
 * Reads three keep-alive switches from stored preferences through PrefsUtil, each defaulting to
 * off, and starts the keep-alive service suited to the platform level.
 */
package com.zaltatro.fanxing.keeplive;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.zaltatro.shortvideo.common.util.PrefsUtil;

public class KeepLiveManager {

    public static void startKeepLive() {
        Context context = SdkFacade.getApplication();
        Intent service;
        // API 21 and up uses the JobService subclass, which is marked @TargetApi for that level;
        // older versions use KeepLiveService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            service = new Intent(context, KeepLiveJobService.class);
        } else {
            service = new Intent(context, KeepLiveService.class);
        }
        context.startService(service);
    }

    public static boolean isKeepLiveReceiverEnabled() {
        Context context = SdkFacade.getApplication();
        String key = "KEEP_LIVE_RECEIVER";
        return (boolean) PrefsUtil.get(context, key, false);
    }

    public static boolean isServiceStartSticky() {
        Context context = SdkFacade.getApplication();
        String key = "SERVICE_START_STICKY";
        // Stored as an int rather than a boolean: only the value 1 counts as on, and the default
        // -1 means off.
        return (int) PrefsUtil.get(context,
                key, -1) == 1;
    }

    public static boolean isJobSchedulerEnabled() {
        Context context = SdkFacade.getApplication();
        String key = "START_JOB_SCHEDULER";
        return (boolean) PrefsUtil.get(context,
                key, false);
    }
}
