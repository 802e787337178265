package com.zaltatro.fanxing.keeplive;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

/**
 * Keep-alive service for devices below API 21, which have no JobScheduler: it runs in the
 * foreground under notification id 1, whose notification FakeService then takes away.
 */
public class KeepLiveService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        startForeground(1, new Notification());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            startService(new Intent(this, FakeService.class));
        }
        return !KeepLiveManager.isServiceStartSticky() ? super.onStartCommand(intent, flags, startId) : START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // In sticky mode, destroying the service immediately starts keep-alive again.
        if (KeepLiveManager.isServiceStartSticky()) {
            KeepLiveManager.startKeepLive();
        }
    }
}
