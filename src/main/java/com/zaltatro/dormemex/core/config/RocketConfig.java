package com.zaltatro.dormemex.core.config;

/**
 * The rocket of the love rocket: its frames and size, the time it takes to cross, and it as it plays.
 */
public class RocketConfig extends BaseFrameAnimConfig {
    public int frameCount;
    public String frameDirName;
    public float framerate;
    public float imageDuration;
    public float interval;
    public float transformDuration;
}
