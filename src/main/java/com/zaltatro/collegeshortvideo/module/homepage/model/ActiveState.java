/*
 * Holds one active flag, set by the constructor and read-only afterwards.
 */
package com.zaltatro.collegeshortvideo.module.homepage.model;

public class ActiveState {
    private boolean actived = false;
    public ActiveState(boolean actived){
        this.actived = actived;
    }

    public boolean getActived(){
        return actived;
    }
}
