package com.zaltatro.collegeshortvideo.module.msgcenter.event;

/**
 * The message centre state changed; the tab bar updates.
 */
public class MsgCenterStateEvent {
}
