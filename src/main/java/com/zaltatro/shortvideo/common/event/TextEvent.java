/*
 * Event with a single public text field, which is null until set.
 */
package com.zaltatro.shortvideo.common.event;

public class TextEvent {
    public String text;
}
