package com.zaltatro.dormemex.core.config;

/**
 * The hearts of the love rocket: their frames and size, and each heart as it plays.
 */
public class LoveConfig extends BaseFrameAnimConfig {
    public int frameCount;
    public String frameDirName;
    public float framerate;
    public float imageDuration;
    public float interval;
}
