package com.zaltatro.fanxing.core.modul.liveroom.event;

/**
 * Posted when the user followed (isFollow 1) or unfollowed (0) userId. It is a LiveRoomEvent, so
 * the lists that show follow buttons update with it.
 */
public class FollowChangeEvent extends LiveRoomEvent {
    public int isFollow;

    public FollowChangeEvent(int isFollow, long userId) {
        super(isFollow, userId);
        this.isFollow = isFollow;
    }
}
