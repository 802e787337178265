package com.zaltatro.dormemex.core.config;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * One copy of an animation drawn at a random place, starting interval seconds after the animation begins.
 */
public class RandomAnimConfig {
    public Animation<TextureRegion> animation;
    public float x;
    public float y;
    public float interval;
    public float stateTime;
    public boolean isEnd;

    public RandomAnimConfig(Animation<TextureRegion> animation, float x, float y, float interval) {
        this.animation = animation;
        this.x = x;
        this.y = y;
        this.interval = interval;
    }
}
