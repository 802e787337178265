package com.zaltatro.collegeshortvideo.module.msgcenter.event;

/**
 * Asks the message list to load again.
 */
public class MsgRefreshEvent {
}
