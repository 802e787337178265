package com.zaltatro.collegeshortvideo.module.msgcenter.event;

/**
 * A message arrived for the message centre; its tab tag updates.
 */
public class MsgCenterTagEvent {
}
