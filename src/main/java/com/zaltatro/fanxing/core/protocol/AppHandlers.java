package com.zaltatro.fanxing.core.protocol;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shared threads of the protocol layer: requests are built and sent on sCacheExecutor, and their
 * results are posted back to the main thread through sUiHandler.
 */
public class AppHandlers {
    public static final Handler sUiHandler = new Handler(Looper.getMainLooper());

    public static final ExecutorService sCacheExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "fx-protocol-" + count.getAndIncrement());
            thread.setDaemon(true);
            return thread;
        }
    });
}
