/*
 * Holds the frame-filling settings: one on/off switch and three durations in milliseconds. All
 * values are set once in the constructor, stored exactly as given with no range checks, and only
 * read back through the getters.
 */
package com.zaltatro.common.player.liveplayer;

/**
 * @Description 前后补帧参数封装
 */
public class FrameResortParam {

    private boolean renderRedisplaySwitch;
    private int forwardTotalTime_ms;
    private int backwardTotalTime_ms;
    private int forwardActionTime_ms;

    public FrameResortParam(boolean renderRedisplaySwitch, int forwardTotalTime_ms, int backwardTotalTime_ms, int forwardActionTime_ms) {
        this.renderRedisplaySwitch = renderRedisplaySwitch;
        this.forwardTotalTime_ms = forwardTotalTime_ms;
        this.backwardTotalTime_ms = backwardTotalTime_ms;
        this.forwardActionTime_ms = forwardActionTime_ms;

    }

    /**
     * 补帧开关
     *
     * @return
     */
    public boolean isRenderRedisplaySwitch() {
        return renderRedisplaySwitch;
    }

    /**
     * 在主动动作之前多长时间的用户不动作,作为前补帧的持续动作时长
     *
     * @return
     */
    public int getForwardTotalTime_ms() {
        return forwardTotalTime_ms;
    }

    /**
     * 后补帧持续时长
     *
     * @return
     */
    public int getBackwardTotalTime_ms() {
        return backwardTotalTime_ms;
    }


    /**
     * 主动动作在渲染帧中的时间点(重放起始时间点)
     *
     * @return
     */
    public int getForwardActionTime_ms() {
        return forwardActionTime_ms;
    }
}
