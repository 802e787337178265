/*
 * Public pass-through to Ffprobe.getMediaInfo, which returns null for a missing file or a failed
 * probe.
 */
package com.zaltatro.shortvideo.media.base.api;

import com.zaltatro.shortvideo.media.base.ffmpeg.process.Ffprobe;
import com.zaltatro.shortvideo.media.base.ffmpeg.process.MediaInfo;

/**
 * 读取媒体文件信息
 */
public class FfprobeApi {

    public static MediaInfo getMediaInfo(String path) {
        return Ffprobe.getMediaInfo(path);
    }
}
