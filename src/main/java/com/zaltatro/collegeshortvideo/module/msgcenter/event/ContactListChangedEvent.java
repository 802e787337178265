package com.zaltatro.collegeshortvideo.module.msgcenter.event;

/**
 * Something shown in the contact list changed; the list redraws.
 */
public class ContactListChangedEvent {
}
