package com.zaltatro.collegeshortvideo.module.msgcenter.event;

/**
 * The contact list must be loaded again.
 */
public class ContactListReloadEvent {
}
