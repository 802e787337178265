package com.zaltatro.common.player.liveplayer.hardware;

/**
 * 场景模式
 */
public enum UseSense {
    /**
     * Passed from VideoEncoder.create() to FullFrameRect. VideoEncoder defaults to SENSE_LIVE.
     */
    SENSE_SV,       // 短视频
    SENSE_LIVE      // 直播+k歌
}
