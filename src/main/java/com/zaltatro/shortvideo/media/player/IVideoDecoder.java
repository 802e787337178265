/*
 * Contract for reporting the width and height of a decoded video picture.
 */
package com.zaltatro.shortvideo.media.player;

/**
 * 视频解码器给出画面尺寸
 */
public interface IVideoDecoder {

    int getVideoWidth();

    int getVideoHeight();
}
