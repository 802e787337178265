package com.zaltatro.fanxing.core.modul.user.entity;

/**
 * An account recently logged in on this device, offered again on the login screen. Sorted with
 * the latest login first.
 */
public class RecentUserInfo implements Comparable<RecentUserInfo> {
    private String username;
    private String md5Password;
    private long lastLoginTime;

    public RecentUserInfo(String username, String md5Password, long lastLoginTime) {
        this.username = username;
        this.md5Password = md5Password;
        this.lastLoginTime = lastLoginTime;
    }

    public String getUsername() {
        return username;
    }

    public String getMd5Password() {
        return md5Password;
    }

    public long getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    @Override
    public int compareTo(RecentUserInfo other) {
        return Long.compare(other.lastLoginTime, lastLoginTime);
    }
}
