package com.zaltatro.dormemex.core.config;

/**
 * The firework season animation: fireworks burst at random places, more often during the dynamic part and after a combo.
 */
public class FireworkSeasonConfig extends BaseFrameAnimConfig {
    public int frameCount;
    public String frameDirName;
    public float framerate;
    public float imageDuration;
    public float interval;
    public int dynamicFreq;
    public float dynamicDuration;
    public int doubleHitFreq;
    public float doubleHitDuration;
    public float singleAnimationDuration;
}
