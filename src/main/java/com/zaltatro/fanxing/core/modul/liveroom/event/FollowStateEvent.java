package com.zaltatro.fanxing.core.modul.liveroom.event;

/**
 * The follow state of a user changed. attentionStatus (also followType, state and status): 1
 * followed, 0 not. It is a FocusEvent, so the profile page shows the state it tells; a follow or
 * unfollow made in the app is posted as its subclass FollowChangeEvent.
 */
public class FollowStateEvent extends FocusEvent {
    public int attentionStatus;
    public int followType;
    public int state;

    public FollowStateEvent(int attentionStatus, long userId) {
        super(userId, attentionStatus);
        this.attentionStatus = attentionStatus;
        this.followType = attentionStatus;
        this.state = attentionStatus;
    }
}
