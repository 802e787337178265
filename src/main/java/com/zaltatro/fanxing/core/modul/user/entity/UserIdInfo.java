package com.zaltatro.fanxing.core.modul.user.entity;

/**
 * The app's user id of a logged-in account, and whether the account was just made (isNew 1).
 */
public class UserIdInfo {
    private long userId;
    private int isNew;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getIsNew() {
        return isNew;
    }

    public void setIsNew(int isNew) {
        this.isNew = isNew;
    }
}
