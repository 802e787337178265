package com.zaltatro.dormemex.core.config;

/**
 * A frame animation while it plays: playstate 0 playing, 1 stop asked, 2 ended; the time it has played; where and how large it is drawn.
 */
public class BaseFrameAnimConfig {
    public int playstate;
    public float stateTime;
    public int x;
    public int y;
    public int imageWidth;
    public int imageHeight;
}
