package com.zaltatro.fanxing.core.modul.liveroom.event;

/**
 * A web page followed (status 1) or unfollowed (0) a user.
 */
public class FollowEvent {
    public int status;
    public long userId;
    /**
     * Same as status.
     */
    public int followState;

    public FollowEvent(int status, long userId) {
        this.status = status;
        this.followState = status;
        this.userId = userId;
    }
}
