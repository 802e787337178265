/*
 * Public holder of a type code, one OpusInfo and a list of OpusInfo, with no logic.
 */
package com.zaltatro.fanxing.shortvideo.entity;

import com.zaltatro.collegeshortvideo.module.player.entity.OpusInfo;

import java.util.List;

/**
 * 作品实体类
 */
public class OpusSection {

    public int type;
    public OpusInfo opus;
    public List<OpusInfo> opusList;
}
