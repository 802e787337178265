/*
 * Holds the user list of a friend-list reply together with its version and status numbers. The
 * version and status have setters, but the list has only a getter.
 */
package com.zaltatro.college.kugouim.entities;

import com.zaltatro.college.kugouim.imdb.BaseEntity;

import java.util.ArrayList;

/**
 * 会话联系人列表
 */
public class FriendListResponse extends BaseEntity {
    ArrayList<IMSimpleUser> contacts;
    int version;
    int status;

    public FriendListResponse() {

    }

    public ArrayList<IMSimpleUser> getContacts() {
        return contacts;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
