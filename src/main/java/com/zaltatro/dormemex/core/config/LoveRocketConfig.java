package com.zaltatro.dormemex.core.config;

/**
 * The love rocket animation: hearts and a rocket.
 */
public class LoveRocketConfig {
    public LoveConfig love;
    public RocketConfig rocket;
}
