package com.zaltatro.dormemex.core.config;

/**
 * The small upgrade animation: star, background, light and avatar box, the avatar and nickname sizes.
 */
public class UpgradeSmallConfig {
    public AnimItemConfig star;
    public AnimItemConfig background;
    public AnimItemConfig light;
    public AnimItemConfig headbox;
    public int headerPortraitWidth;
    public int headerPortraitHeight;
    public float nicknameWidth;
    public float nicknameSize;
    public float imageDuration;
}
