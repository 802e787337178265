/*
 * Message object for photo pages: what holds a code such as the MSG_ constants, and args holds an
 * optional payload that is null when left out.
 */
package com.zaltatro.fanxing.core.modul.photo.message;

/**
 * 相片页面消息对象
 */
public class PhotoMessage {

    public final static int MSG_PHOTO_DELETED = 257;
    public final static int MSG_PHOTO_ADDED = 258;
    public final static int MSG_COMMENT_COUNT = 259;

    public int what;
    public Object args;

    public PhotoMessage(int what) {
        this(what, null);
    }

    public PhotoMessage(int what, Object args) {
        this.what = what;
        this.args = args;
    }

}
