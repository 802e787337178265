package com.zaltatro.dormemex.core.config;

import java.util.List;

/**
 * The flower rain: the flower pictures, how many fall, where they fall and how they turn, grow and fade.
 */
public class FlowerRainConfig {
    public float imageWidth;
    public int imageHeight;
    public List<String> flowerType2;
    public int flowerCount;
    public int marginTop;
    public float minY;
    public float maxY;
    public float interval;
    public int canRotate;
    public float transfromScaleDuration;
    public float transfromPositionDuration;
    public float transfromOpacityDuratioin;
    public float transfromMinScale;
    public float transfromMaxScale;
}
