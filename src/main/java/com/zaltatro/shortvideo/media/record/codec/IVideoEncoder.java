package com.zaltatro.shortvideo.media.record.codec;

import android.opengl.EGLContext;

/**
 * 以纹理为输入的视频编码器。start 准备编码器，create 在调用方的GL上下文上建立绘制环境，
 * 之后 isReady 为true，每次 encode 编一帧
 */
public interface IVideoEncoder {

    void start();

    void create(EGLContext sharedContext);

    boolean isReady();

    /**
     * @param textureId 2D纹理
     * @param matrix    纹理坐标变换
     * @param ptsMs     时间戳，毫秒
     * @param extra     附带信息，可为null
     */
    void encode(int textureId, float[] matrix, long ptsMs, Object extra);

    void stop();
}
