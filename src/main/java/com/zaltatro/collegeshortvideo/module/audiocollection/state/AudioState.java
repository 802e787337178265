/*
 * Service contract, looked up from a Facade by its class. It holds the current audio entity, an
 * opus, an int from value and an audio type, which the list fragments read and update.
 */
package com.zaltatro.collegeshortvideo.module.audiocollection.state;

import com.zaltatro.collegeshortvideo.common.facade.Service2;
import com.zaltatro.collegeshortvideo.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;

public interface AudioState extends Service2 {

    AudioEntity getAudioEntity();

    void setAudioEntity(AudioEntity audioEntity);

    OpusInfo getOpusInfo();

    void setOpusInfo(OpusInfo opusInfo);

    void setFrom(int from);

    int getAudioType();

    void setAudioType(int audioType);
}
