package com.zaltatro.fanxing.core.modul.liveroom.entity;

import com.zaltatro.shortvideo.common.init.Initable;

/**
 * A tag shown on an anchor's profile (read with Gson): {"tagId":3,"tagName":"唱歌"}.
 */
public class StarTag implements Initable {
    private int tagId;
    private String tagName;

    public int getTagId() {
        return tagId;
    }

    public String getTagName() {
        return tagName;
    }
}
