package com.zaltatro.fanxing.shortvideo.event;

/**
 * Posted when the user's own list of works has changed, so that lists showing it reload.
 */
public class OpusChangedEvent {
}
