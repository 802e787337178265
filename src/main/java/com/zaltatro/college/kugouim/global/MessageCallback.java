package com.zaltatro.college.kugouim.global;

import com.zaltatro.college.kugouim.entities.IMSimpleMessage;

import java.util.List;

/**
 * Results of the message database work: task 1 the newest page, 2 an older page, 3 a message
 * written.
 */
public interface MessageCallback {

    void onMessagesLoaded(int task, List<IMSimpleMessage> entities);

    void onMessageLoaded(int task, IMSimpleMessage entity);

    void onLoadFailed(int task);
}
