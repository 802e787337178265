/*
 * An Android Handler that forwards each message to a MessageCallback it holds only weakly.
 * Messages that arrive after the callback is collected, or after quit, are dropped.
 */
package com.zaltatro.college.kugouim.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class CallbackMessageHandler extends Handler {
    WeakReference<MessageCallback> _callback;

    public CallbackMessageHandler(Looper looper, MessageCallback callback) {
        super(looper);
        _callback = new WeakReference<MessageCallback>(callback);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (_callback != null) {
            MessageCallback callback = _callback.get();
            if (callback != null)
                callback.handle(msg);
        }
    }

    /**
     * Drops the callback, then quits the looper unless it is the main one, whose quit throws.
     * Quitting also stops every other handler on that looper.
     */
    public void quit() {
        this.removeCallbacks(null);
        if (_callback != null) {
            _callback.clear();
            _callback = null;
        }
        if (getLooper() != Looper.getMainLooper()) {
            getLooper().quit();
        }
    }


}
