package com.zaltatro.dormemex.entity.svga;

/**
 *
 *  {"audio":{"key":"\/audio_0.mp3"}}
 */
public class SVGAAudioConfig
{
    /**
     * svga内声音文件key
     * eg: /audio_0.mp3
     */
    public String key;

}
