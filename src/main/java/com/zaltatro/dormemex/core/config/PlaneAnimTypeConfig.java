package com.zaltatro.dormemex.core.config;

/**
 * The plane animation: the plane and its explosions.
 */
public class PlaneAnimTypeConfig {
    public AnimItemConfig plane;
    public AnimItemConfig bmob;
    public float interval;
}
