package com.zaltatro.fanxing.shortvideo.controller.impl.model;

/**
 * Mutable wrapper for a long playback position, writable in place.
 */
public class PlaybackPosition {

    public long position;

    public PlaybackPosition(long position) {
        this.position = position;
    }

}
