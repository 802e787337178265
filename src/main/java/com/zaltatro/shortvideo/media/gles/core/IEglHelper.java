/*
 * Describes the EGL lifecycle for one GL thread. start creates the display and context, one of the
 * two create methods binds a draw target, makeCurrent and swap drive each frame, and
 * destroySurface and finish tear everything down.
 */
package com.zaltatro.shortvideo.media.gles.core;

/**
 * 一个GL线程的EGL环境：显示、上下文、绘制表面
 */
public interface IEglHelper {

    /**
     * 初始化显示和上下文，与 shareContext 共享资源；返回新上下文
     */
    EglContextWrapper start(EglContextWrapper shareContext);

    /**
     * 以窗口（Surface/SurfaceTexture）为绘制表面，并设为当前
     */
    boolean createSurface(Object surface);

    /**
     * 以离屏缓冲为绘制表面，并设为当前
     */
    boolean createOffscreenSurface(int width, int height);

    boolean makeCurrent();

    /**
     * 只保留上下文，不绑定任何表面
     */
    void makeNoSurface();

    /**
     * @return EGL错误码，EGL_SUCCESS 表示成功
     */
    int swap();

    /**
     * 设置下一帧的时间戳（纳秒），编码用
     */
    void setPresentationTime(long nsecs);

    void destroySurface();

    void finish();
}
