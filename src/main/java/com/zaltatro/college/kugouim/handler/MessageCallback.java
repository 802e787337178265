/*
 * Receives the messages that a CallbackMessageHandler delivers on its looper.
 */
package com.zaltatro.college.kugouim.handler;

import android.os.Message;

public interface MessageCallback {
    public void handle(Message message);
}
