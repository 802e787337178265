/*
 * Callback that MessageDispatcher invokes with each delivered batch of messages.
 */
package com.zaltatro.college.kugouim.global.listener;

import com.zaltatro.college.kugouim.entities.IMSimpleMessage;

import java.util.List;

/**
 * 消息侦听器
 *
 */
public interface MessageListener {
    void onMessagesReceived(List<IMSimpleMessage> messages);
}
