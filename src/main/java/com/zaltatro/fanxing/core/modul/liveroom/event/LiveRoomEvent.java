package com.zaltatro.fanxing.core.modul.liveroom.event;

/**
 * The follow state of targetUserId changed: status 1 followed, any other value not.
 */
public class LiveRoomEvent extends FollowEvent {
    public long targetUserId;

    public LiveRoomEvent(int status, long targetUserId) {
        super(status, targetUserId);
        this.targetUserId = targetUserId;
    }
}
