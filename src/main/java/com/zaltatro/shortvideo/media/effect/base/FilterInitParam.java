/*
 * The texture size handed to the native library each time a filter is created.
 */
package com.zaltatro.shortvideo.media.effect.base;

/**
 * 创建native滤镜时的参数
 */
public class FilterInitParam {
    public int nTextureWidth = 0;
    public int nTextureHeight = 0;
}
