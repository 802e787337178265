package com.zaltatro.collegeshortvideo.module.msgcenter.event;

/**
 * The message list shows a new page.
 */
public class MsgListRefreshedEvent {
}
