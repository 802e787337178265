/*
 * Wraps an OpusInfo with an integer data type, which is 1 when the one-argument constructor is
 * used; there are no setters.
 */
package com.zaltatro.fanxing.shortvideo.entity;

import com.zaltatro.collegeshortvideo.module.player.entity.OpusInfo;

public class OpusItem {

    private OpusInfo opus;
    private int dataType = 1;

    public OpusItem(OpusInfo opus) {
        this.opus = opus;
    }

    public OpusItem(OpusInfo opus, int dataType) {
        this.opus = opus;
        this.dataType = dataType;
    }

    public OpusInfo getOpus() {
        return opus;
    }

    public int getDataType() {
        return dataType;
    }
}
