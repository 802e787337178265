/*
 * Starts two background HandlerThreads, named BlockCanary-loop and BlockCanary-writer, when the
 * class loads; getHandler exposes only the loop thread's Handler.
 */
package com.zaltatro.common.app.monitor;

import android.os.Handler;
import android.os.HandlerThread;

public final class MonitorHandlers {

    private static HandlerThreadHolder loopHolder = new HandlerThreadHolder("loop");
    private static HandlerThreadHolder writerHolder = new HandlerThreadHolder("writer");

    private static class HandlerThreadHolder {
        private Handler handler = null;

        public HandlerThreadHolder(String threadName) {
            HandlerThread handlerThread = new HandlerThread("BlockCanary-" + threadName);
            handlerThread.start();
            // getLooper waits until the started thread has prepared its looper, so start must come
            // first.
            handler = new Handler(handlerThread.getLooper());
        }

        public Handler getHandler() {
            return handler;
        }
    }

    public static Handler getHandler() {
        return loopHolder.getHandler();
    }
}
