package com.zaltatro.dormemex.core.bitmap;

/**
 * A picture to load for an animation: its URL and the size (in pixels) it is shown at.
 */
public class GdxLoadBitmapBean {

    public String url;
    public int width;
    public int height;

    public GdxLoadBitmapBean(String url, int width, int height) {
        this.url = url;
        this.width = width;
        this.height = height;
    }
}
