package com.zaltatro.college.kugouim.global;

/**
 * Whether a message sent by the user reached the server (msgid: the message's row id).
 */
public interface DeliverCallback {

    void onDeliverSuccess(long msgid);

    void onDeliverFailed(long msgid);
}
