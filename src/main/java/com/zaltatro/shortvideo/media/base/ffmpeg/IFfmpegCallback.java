/*
 * Receives Bundle events forwarded by FFmpegCmd during an ffmpeg command.
 */
package com.zaltatro.shortvideo.media.base.ffmpeg;

import android.os.Bundle;

/**
 * ffmpeg命令执行过程中native回传的事件（如 "frame_pts" 当前帧时间，单位秒）
 */
public interface IFfmpegCallback {

    void onCallback(Bundle bundle);
}
