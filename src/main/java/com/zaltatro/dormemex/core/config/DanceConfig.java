package com.zaltatro.dormemex.core.config;

/**
 * A dance animation: its frames and size, the time it takes to cross the screen, and whether it loops (imageLoop 0: loop the frames while crossing).
 */
public class DanceConfig extends BaseFrameAnimConfig {
    public int frameCount;
    public String frameDirName;
    public float framerate;
    public float imageDuration;
    public float interval;
    public float transformDuration;
    public int imageLoop;
    public boolean isAnimLoop;
}
