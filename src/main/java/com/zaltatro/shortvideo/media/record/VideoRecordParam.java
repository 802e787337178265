/*
 * Extends the live-player recording parameters with an output frame size (540x960 by default), a
 * destination file path and a start delay in milliseconds.
 */
package com.zaltatro.shortvideo.media.record;

/**
 * 短视频录制参数：在直播录制参数之上加输出尺寸、输出路径和延迟开始时间
 */
public class VideoRecordParam extends com.zaltatro.common.player.liveplayer.VideoRecordParam {
    public int videoWidth = 540;
    public int videoHeight = 960;
    /** 录制结果写到的文件 */
    public String destPath = null;
    /** 延迟开始录制，毫秒 */
    public long delayTime = 0;

    @Override
    public String toString() {
        return super.toString() + "{videoWidth=" + videoWidth + ", videoHeight=" + videoHeight
                + ", destPath='" + destPath + "', delayTime=" + delayTime + "}";
    }
}
