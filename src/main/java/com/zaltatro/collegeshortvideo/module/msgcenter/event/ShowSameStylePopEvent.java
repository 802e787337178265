package com.zaltatro.collegeshortvideo.module.msgcenter.event;

/**
 * Time to show the same-style pop.
 */
public class ShowSameStylePopEvent {
}
