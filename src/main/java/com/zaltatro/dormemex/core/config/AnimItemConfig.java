package com.zaltatro.dormemex.core.config;

/**
 * One picture or frame sequence of a gift animation (a part of a config file): its frames (folder, count, length), size and position in dp, and the times of its moves in seconds.
 */
public class AnimItemConfig {
    public int frameCount;
    public String frameDirName;
    public float framerate;
    public float imageDuration;
    public int imageWidth;
    public int imageHeight;
    public int x;
    public int y;
    public String imageName2;
    public int status;
    public float singleAnimationDuration;
    public float singleImageAnimationDuration;
    public float transformDuration;
    public int centerOffsetX;
    public int centerOffsetY;
    public float delayDisplayTime;
    public float doubleHitDuration;
    public float dynamicDuration;
    public float scaleTransformDuration;
    public float alphaInDuration;
    public float alphaOutDuration;
    public float appearDuration;
    public float appearInterval;
    public float distanceBottom;
    public int[] positionPoints;
    public float[] timePoints;
    public float transformInDuration;
    public float transformOutDuration;
    public float upOrDownDistance;
    public float upOrDownDuration;
    public float dropDuration;
    public float scanDuration;
}
