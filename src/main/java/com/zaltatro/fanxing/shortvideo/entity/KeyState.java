/*
 * Pairs a string key with a flag for whether it is shown; both fields are public and mutable.
 */
package com.zaltatro.fanxing.shortvideo.entity;

public class KeyState {

    public String currentKey;   //当前字符
    public boolean display;     //是否显示

    public KeyState(String key, boolean b) {
        this.currentKey = key;
        this.display = b;
    }
}
