package com.zaltatro.fanxing.shortvideo.event;

/**
 * Something the user did on a short video: actionType 1 is a comment from the player, 2 a share,
 * 4 a comment from elsewhere.
 */
public class ShortVideoEvent {
    public final String opusId;
    public final int actionType;

    public ShortVideoEvent(String opusId, int actionType) {
        this.opusId = opusId;
        this.actionType = actionType;
    }
}
