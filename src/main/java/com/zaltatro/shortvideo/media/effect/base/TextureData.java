/*
 * renderFilter takes these as its inputs and its output; textureID starts at -1.
 */
package com.zaltatro.shortvideo.media.effect.base;

/**
 * 滤镜的一路输入或输出：纹理（-1表示没有）或内存数据
 */
public class TextureData {
    public int textureID = -1;
    public byte[] data = null;
}
