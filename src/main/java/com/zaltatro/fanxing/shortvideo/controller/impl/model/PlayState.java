package com.zaltatro.fanxing.shortvideo.controller.impl.model;

/**
 * Mutable holder for one integer play state, writable after construction.
 */
public class PlayState {

    public int state;

    public PlayState(int state) {
        this.state = state;
    }
}
