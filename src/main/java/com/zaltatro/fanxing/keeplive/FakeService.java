package com.zaltatro.fanxing.keeplive;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Goes to the foreground under the same notification id (1) as the keep-alive service and stops
 * at once: the shared notification leaves with it, while the keep-alive service stays in the
 * foreground.
 */
public class FakeService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForeground(1, new Notification());
        stopForeground(true);
        stopSelf();
        return START_NOT_STICKY;
    }
}
