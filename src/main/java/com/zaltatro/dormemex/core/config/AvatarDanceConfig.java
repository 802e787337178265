package com.zaltatro.dormemex.core.config;

import java.util.List;

/**
 * The dance party animation: the dancers' frames, and for each frame where the two avatars sit and how they are turned.
 */
public class AvatarDanceConfig {
    public int frameCount;
    public String frameDirName;
    public float framerate;
    public float imageDuration;
    public float imageWidth;
    public float imageHeight;
    public float avatarWidth;
    public float avatarHeight;
    public float animInterval;
    public float transformDuration;
    public List<FrameInfo> frameInfos;

    /**
     * Where the avatars sit in one frame (frameId counts from 1), in dp, and which is drawn first.
     */
    public static class FrameInfo {
        public int frameId;
        public float girlX;
        public float girlY;
        public float girlRotate;
        public float boyX;
        public float boyY;
        public float boyRotate;
        public boolean girlFirstDraw;
    }
}
