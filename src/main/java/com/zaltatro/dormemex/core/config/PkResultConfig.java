package com.zaltatro.dormemex.core.config;

/**
 * The PK result animation: background, light and banner, the avatar and nickname sizes and when each part appears.
 */
public class PkResultConfig {
    public AnimItemConfig background;
    public AnimItemConfig light;
    public AnimItemConfig banner;
    public int headerPortraitWidth;
    public int headerPortraitHeight;
    public float nicknameWidth;
    public float nicknameSize;
    public float headPortraitAppearTime;
    public float headPortraitAlphaInDuration;
    public float lightAppearTime;
    public float backgroundAppearTime;
}
