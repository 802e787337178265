/*
 * Posts a message to a Handler, either empty or carrying an object; when the handler is null,
 * nothing is sent.
 */
package com.zaltatro.fanxing.core.common.utils;

import android.os.Handler;
import android.os.Message;

/**
 * Sends messages to a handler, doing nothing when there is none.
 */
public class MessageUtil {

    public static void sendEmptyMessage(Handler handler, int what) {
        if (handler != null) {
            handler.sendEmptyMessage(what);
        }
    }

    /**
     * Same as sendEmptyMessage: the message carries only what.
     */
    public static void sendMessage(Handler handler, int what) {
        sendEmptyMessage(handler, what);
    }

    public static void sendMessage(Handler handler, int what, Object obj) {
        if (handler != null) {
            // obtainMessage takes a Message from the shared pool and sets its target to this
            // handler before it is sent.
            Message msg = handler.obtainMessage(what, obj);
            handler.sendMessage(msg);
        }
    }
}
