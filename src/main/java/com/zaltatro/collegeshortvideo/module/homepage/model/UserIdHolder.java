/*
 * Wraps one long user id, set by the constructor and read-only afterwards.
 */
package com.zaltatro.collegeshortvideo.module.homepage.model;

public class UserIdHolder {
    private long uid;

    public UserIdHolder(long uid){
        this.uid = uid;
    }

    public long getUid(){
        return uid;
    }
}
