package com.zaltatro.fanxing.base.event;

/**
 * Posted to close the pages opened from a live room (such as its web pages) at once.
 */
public class FinishPageEvent {
}
