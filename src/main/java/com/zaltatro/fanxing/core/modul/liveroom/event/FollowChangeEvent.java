package com.zaltatro.fanxing.core.modul.liveroom.event;

/**
 * Posted when the user followed (isFollow 1) or unfollowed (0) userId. It is a LiveRoomEvent (and
 * so a FollowEvent, FollowStateEvent, FocusEvent and AttentionEvent), so every page that shows a
 * follow button for userId updates with it.
 */
public class FollowChangeEvent extends LiveRoomEvent {
    public int isFollow;

    public FollowChangeEvent(int isFollow, long userId) {
        super(isFollow, userId);
        this.isFollow = isFollow;
    }
}
