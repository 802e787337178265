/*
 * Supplies separate video and audio extractors; opening either one may throw IOException.
 */
package com.zaltatro.shortvideo.media.player;

import android.media.MediaExtractor;

import java.io.IOException;

/**
 * 播放器的数据源：分别给出视频和音频的解复用器（可以是同一个文件的两个实例）
 */
public interface MediaSource {

    MediaExtractor getVideoExtractor() throws IOException;

    MediaExtractor getAudioExtractor() throws IOException;
}
