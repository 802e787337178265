/*
 * Read-only pair of a long user id and an active flag, both set by the constructor, with no
 * setters.
 */
package com.zaltatro.collegeshortvideo.module.homepage.model;

public class UserStatus {
    private long kugouId;
    private boolean active;

    public UserStatus(long kugouId,boolean isActive){
        this.kugouId = kugouId;
        this.active = isActive;
    }

    public boolean getActive(){
        return active;
    }

    public long getKugouId(){
        return kugouId;
    }
}
