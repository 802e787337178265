package com.zaltatro.dormemex.core.config;

/**
 * The label animation: a star, a background and the label.
 */
public class LabelConfig {
    public AnimItemConfig star;
    public AnimItemConfig background;
    public AnimItemConfig label;
    public float imageDuration;
}
