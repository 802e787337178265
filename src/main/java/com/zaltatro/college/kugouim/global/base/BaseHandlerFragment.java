/*
 * Sets up, in onCreate, up to two message callbacks in HandlerRegistry: one on a private
 * HandlerThread named after the concrete class, one on the main looper. Messages for them arrive
 * at onWorkerMessage and handleMainMessage. sendMainMessage posts a what-only message through the
 * registry's handler for the main callback. onDestroy unregisters whatever the registry still
 * holds and then quits the thread.
 */
package com.zaltatro.college.kugouim.global.base;

import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.zaltatro.college.kugouim.handler.HandlerRegistry;
import com.zaltatro.college.kugouim.handler.MessageCallback;

/**
 * Handlers are opt-in: override useWorkerThread or isHandlerEnabled to get messages on a private
 * thread or the main looper.
 */
public class BaseHandlerFragment extends Fragment {

    private MessageCallback workerHandler;
    private MessageCallback mainHandler;
    private HandlerThread handlerThread;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both switches are read once here in onCreate, so changing an override's result later has
        // no effect on an existing fragment.
        if (useWorkerThread()) {
            handlerThread = new HandlerThread(getClass().getName());
            // The thread must be started first, because HandlerThread.getLooper returns null for a
            // thread that is not alive.
            handlerThread.start();
            workerHandler = new MessageCallback() {
                @Override
                public void handle(Message msg) {
                    BaseHandlerFragment.this.onWorkerMessage(msg);
                }
            };
            HandlerRegistry.getInstance().register(handlerThread.getLooper(), workerHandler);
        }

        if (isHandlerEnabled()) {
            mainHandler = new MessageCallback() {
                @Override
                public void handle(Message msg) {
                    BaseHandlerFragment.this.handleMainMessage(msg);
                }
            };
            // Needs a non-null context, which holds while the fragment is attached and in
            // onCreate.
            HandlerRegistry.getInstance().register(getContext().getMainLooper(), mainHandler);
        }
    }

    protected boolean useWorkerThread() {
        return false;
    }

    protected void onWorkerMessage(Message msg) {

    }

    protected boolean isHandlerEnabled() {
        return false;
    }

    protected void handleMainMessage(Message msg) {

    }

    private boolean hasWorkerHandler() {
        // Also asks the registry, so a callback that was already unregistered counts as absent and
        // is not unregistered twice.
        return workerHandler != null && HandlerRegistry.getInstance().getHandler(workerHandler) != null;
    }

    private boolean hasMainHandler() {
        return mainHandler != null && HandlerRegistry.getInstance().getHandler(mainHandler) != null;
    }

    /**
     * Dropped silently when no main handler is registered, for example when isHandlerEnabled is false
     * or after onDestroy.
     */
    public void sendMainMessage(int what) {
        if (hasMainHandler()) {
            HandlerRegistry.getInstance().getHandler(mainHandler).obtainMessage(what).sendToTarget();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (hasWorkerHandler()) {
            HandlerRegistry.getInstance().unregister(workerHandler);
        }

        if (hasMainHandler()) {
            HandlerRegistry.getInstance().unregister(mainHandler);
        }

        if (handlerThread != null) {
            // Runs after unregistering; quit ends the loop without handling messages still queued,
            // and the null reference stops a second quit.
            handlerThread.quit();
            handlerThread = null;
        }
    }
}
