package com.zaltatro.dormemex.core.config;

/**
 * The light burst animation: its frames and size.
 */
public class LightBurstConfig {
    public int frameCount;
    public String frameDirName;
    public float framerate;
    public float imageDuration;
    public float imageWidth;
    public float imageHeight;
}
