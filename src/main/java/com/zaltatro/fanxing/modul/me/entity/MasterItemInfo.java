/*
 * A plain mutable data holder implementing Initable. It has string fields for names and image
 * paths and int fields for user, room, level, viewer count and flags, with no logic of its own.
 */
package com.zaltatro.fanxing.modul.me.entity;

import com.zaltatro.shortvideo.common.init.Initable;

public class MasterItemInfo implements Initable {
    
    public String nickName;

    public String photoPath;
    
    public String imgPath;
    
    public String songName;
    
    public int userId;
    
    public int status;
    
    public int isHasSubscribe;
    
    public int roomId;
    
    public int starLevel;
    
    public int viewerNum;
    
    public int isHifi;
}
