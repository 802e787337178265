package com.zaltatro.dormemex.core.config;

/**
 * A generic gift animation: a background, a common (looping) part and a dynamic part shown once for each gift of a combo.
 */
public class GenericConfig {
    public AnimItemConfig background;
    public AnimItemConfig common;
    public AnimItemConfig dynamic;
    public float trasnfromY;
    public float distanceBottomY;
}
