package com.zaltatro.shortvideo.media.effect.base;

/**
 * 每帧渲染参数
 */
public class RenderParam {
    /** 当前帧时间，毫秒 */
    public long pts = 0;
}
