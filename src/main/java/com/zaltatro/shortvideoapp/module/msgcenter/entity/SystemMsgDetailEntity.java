package com.zaltatro.shortvideoapp.module.msgcenter.entity;

/**
 * One system message of the message centre; offset orders the messages (newest highest).
 */
public class SystemMsgDetailEntity {

    public int offset;
    public int timestamp;
    public int type;
    public String title;
    public String text;
    public String pics;
    public SystemMsgBody body;
}
