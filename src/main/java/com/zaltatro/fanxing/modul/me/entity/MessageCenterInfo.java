/*
 * An Initable wrapper around a list of MessageContentModel; getMsgContent returns the data field
 * itself, which may be null.
 */
package com.zaltatro.fanxing.modul.me.entity;

import com.zaltatro.shortvideo.common.init.Initable;

import java.util.List;

public class MessageCenterInfo implements Initable {
    public List<MessageContentModel> data;
    
    public List<MessageContentModel> getMsgContent() {
        return data;

    }
}
