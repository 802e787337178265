/*
 * Holds a follow state code paired with the user id it applies to.
 */
package com.zaltatro.collegeshortvideo.coremodule.aboutme.entity;

public class FollowRecord {
    public int followState;
    public long userId;

    public FollowRecord(int followState, long userId) {
        this.followState = followState;
        this.userId = userId;
    }
}
