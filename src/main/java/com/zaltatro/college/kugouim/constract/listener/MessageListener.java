package com.zaltatro.college.kugouim.constract.listener;

/**
 * Told when the IM socket connects and disconnects (with the close code and reason).
 */
public interface MessageListener {

    void onConnected();

    void onDisconnected(int code, String reason);
}
