/*
 * Plain in-memory AudioState. Each setter stores its argument by reference and each getter returns
 * the stored field, with no checks. Every user of the same instance therefore sees one shared
 * entity, opus and audio type.
 */
package com.zaltatro.collegeshortvideo.module.audiocollection.state;

import com.zaltatro.collegeshortvideo.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;

public class AudioStateHolder implements AudioState {
    private AudioEntity audioEntity;
    private OpusInfo opusInfo;
    private int audioType;
    private int from;

    /**
     * Only the audio type is set here. The entity and opus stay null until their setters run, so
     * readers must allow for null before then.
     */
    public AudioStateHolder(int audioType) {
        this.audioType = audioType;
    }


    @Override
    public AudioEntity getAudioEntity() {
        return audioEntity;
    }

    @Override
    public void setAudioEntity(AudioEntity audioEntity) {
        this.audioEntity = audioEntity;
    }

    @Override
    public OpusInfo getOpusInfo() {
        return opusInfo;
    }

    @Override
    public void setOpusInfo(OpusInfo opusInfo) {
        this.opusInfo = opusInfo;
    }

    @Override
    public void setFrom(int from) {
        this.from = from;
    }

    @Override
    public int getAudioType() {
        return audioType;
    }


    @Override
    public void setAudioType(int audioType) {
        this.audioType = audioType;
    }
}
