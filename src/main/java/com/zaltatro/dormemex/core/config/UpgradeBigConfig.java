package com.zaltatro.dormemex.core.config;

/**
 * The big upgrade animation: background, burst, star shine, rising star, two wings and the level, the avatar and nickname sizes.
 */
public class UpgradeBigConfig {
    public AnimItemConfig background;
    public AnimItemConfig burst;
    public AnimItemConfig starshine;
    public AnimItemConfig starup;
    public AnimItemConfig wings1;
    public AnimItemConfig wings2;
    public AnimItemConfig level;
    public int headerPortraitWidth;
    public int headerPortraitHeight;
    public float nicknameWidth;
    public float nicknameSize;
    public float imageDuration;
}
