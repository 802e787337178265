package com.zaltatro.fanxing.core.modul.liveroom.event;

/**
 * The follow state of targetUserId changed: status 1 followed, any other value not.
 */
public class LiveRoomEvent {
    public int status;
    public long targetUserId;
    /**
     * The same values under the names the follow list reads.
     */
    public int followState;
    public long userId;

    public LiveRoomEvent(int status, long targetUserId) {
        this.status = status;
        this.targetUserId = targetUserId;
        this.followState = status;
        this.userId = targetUserId;
    }
}
