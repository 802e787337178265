package com.zaltatro.fanxing.core.modul.liveroom.event;

/**
 * The follow state of a user changed. attentionStatus (also followType and state): 1 followed,
 * 0 not.
 */
public class FollowStateEvent {
    public int attentionStatus;
    public int followType;
    public int state;
    public long userId;

    public FollowStateEvent(int attentionStatus, long userId) {
        this.attentionStatus = attentionStatus;
        this.followType = attentionStatus;
        this.state = attentionStatus;
        this.userId = userId;
    }
}
