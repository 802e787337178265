package com.zaltatro.dormemex.core.config;

/**
 * The ship animation: the ship and the waves.
 */
public class ShipAnimTypeConfig {
    public AnimItemConfig ship;
    public AnimItemConfig wave;
    public float interval;
}
