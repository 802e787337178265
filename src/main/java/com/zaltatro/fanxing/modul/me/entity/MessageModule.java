/*
 * An enum of message modules, each carrying a name and a lookup key. Its one constant uses the key
 * "watch", which getKey returns.
 */
package com.zaltatro.fanxing.modul.me.entity;

/**
 * 消息模块
 * 
 *
 */
public enum MessageModule {

	MESSAGE_MODULE_FANXING("", "watch");
    
    private String mName;
    private String mKey;

    MessageModule(String name,String key){
        mName=name;
        mKey=key;
    }
    public String getName(){
        return mName;
    }
    public String getKey(){
        return mKey;
    }
}
