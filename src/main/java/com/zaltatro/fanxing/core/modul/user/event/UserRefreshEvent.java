package com.zaltatro.fanxing.core.modul.user.event;

/**
 * The user's video lists must change: type 9 a video (videoId) was deleted, 14 reload all.
 */
public class UserRefreshEvent extends UserInfoChangeEvent {
    public String videoId;

    public UserRefreshEvent(int type, String videoId) {
        super(type, videoId);
        this.videoId = videoId;
    }
}
