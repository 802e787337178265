/*
 * Declares the contract for a frame clipper. Callers set a frame provider, the spacing between
 * frames, how many frames each clip pass handles and a callback fired when a pass finishes, and
 * can stop, reset or release it.
 */
package com.zaltatro.fanxing.shortvideo.localvideo.helper;

import com.zaltatro.fanxing.shortvideo.controller.FrameProvider;

/**
 * 该类是视频帧的解析封装类，对解析的各种操作进行封装
 */
public interface FrameClipper {
    public interface ClipCallback {
        public void onClipFinished();
    }

    // 重置状态
    public void reset();

    // 停止当前的解析操作和任务
    public void stopAnalysis();

    public void release();

    /*
     * 设置帧提供者
     */
    public void setProvider(FrameProvider frameProvider);

    // 获取帧提供者
    public FrameProvider getProvider();

    // 设置每张帧节点之间的时差
    public void setDelay(long delay);

    // 设置每次剪辑的帧节点数量，默认为8个
    public void setPartCount(int partCount);

    // 设置剪辑完成回调
    public void setCallback(ClipCallback clipFinishCallback);

}
