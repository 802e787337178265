/*
 * Pairs one list of AudioEntity items with a public hasNext flag.
 */
package com.zaltatro.fanxing.shortvideo.song.entity;

import com.zaltatro.shortvideo.common.init.Initable;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;

import java.util.List;

public class AudioListEntity implements Initable {

    public boolean hasNext;
    public List<AudioEntity> list;
}
