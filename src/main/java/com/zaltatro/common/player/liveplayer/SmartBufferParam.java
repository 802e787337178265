/*
 * Holds the settings for smart buffering in live network playback: the minimum and normal cache
 * times, the minimum and normal speeds, and whether speed changes are used to catch up. Every
 * field is final except normalCacheTime, which setNormalCacheTime can change after construction.
 */
package com.zaltatro.common.player.liveplayer;

/**
 * 网络直播智能缓冲模式需要的传递的参数
 */
public class SmartBufferParam {
    private final double minCacheTime;
    private double normalCacheTime;
    private final int minSpeed;
    private final int normalSpeed;
    private final boolean useSpeedUp;

    /**
     * @param minCacheTime  最小缓冲时间
     * @param normalCacheTime   正常缓冲时间
     * @param minSpeed  最小倍速
     * @param normalSpeed   正常倍速
     * @param useSpeedUp 是否使用变速追帧
     */
    public SmartBufferParam(double minCacheTime, double normalCacheTime, int minSpeed, int normalSpeed, boolean useSpeedUp) {
        this.minCacheTime = minCacheTime;
        this.normalCacheTime = normalCacheTime;
        this.minSpeed = minSpeed;
        this.normalSpeed = normalSpeed;
        this.useSpeedUp = useSpeedUp;
    }

    public double getMinCacheTime() {
        return minCacheTime;
    }

    public double getNormalCacheTime() {
        return normalCacheTime;
    }
    public void setNormalCacheTime(double normalCacheTime) {
        this.normalCacheTime = normalCacheTime;
    }

    public int getMinSpeed() {
        return minSpeed;
    }

    public int getNormalSpeed() {
        return normalSpeed;
    }

    public boolean isUseSpeedUp() {
        return useSpeedUp;
    }
}
