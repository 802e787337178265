package com.zaltatro.dormemex.core.config;

/**
 * The small guard animation: background, avatar background and title, the avatar and nickname sizes.
 */
public class GuardSmallConfig {
    public AnimItemConfig background;
    public AnimItemConfig headbackground;
    public AnimItemConfig title;
    public int headerPortraitWidth;
    public int headerPortraitHeight;
    public float nicknameWidth;
    public float nicknameSize;
    public float imageDuration;
}
