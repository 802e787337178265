package com.zaltatro.dormemex.core.config;

/**
 * The love travel animation: the earth, the cities and the plane, the avatar size and the lengths.
 */
public class LoveTravelTypeConfig {
    public AnimItemConfig earth;
    public AnimItemConfig city;
    public AnimItemConfig plane;
    public int headPortraitWidth;
    public int headPortraitHeight;
    public float totalDuration;
    public float doubleHitDuration;
}
