package com.zaltatro.fanxing.core.modul.liveroom.event;

/**
 * A user was followed (status 1) or unfollowed (0), e.g. from a web page.
 */
public class FollowEvent extends FollowStateEvent {
    /**
     * Same as status.
     */
    public int followState;

    public FollowEvent(int status, long userId) {
        super(status, userId);
        this.followState = status;
    }
}
