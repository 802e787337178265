package com.zaltatro.dormemex.core.config;

/**
 * A car animation: its frames and size, and the times (seconds from the start) at which it reaches each stop.
 */
public class CarConfig {
    public int frameCount;
    public String frameDirName;
    public float framerate;
    public float imageDuration;
    public float imageWidth;
    public float imageHeight;
    public float interval;
    public int status;
    public float[] points;
}
