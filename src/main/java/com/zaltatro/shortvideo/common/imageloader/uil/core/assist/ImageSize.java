/*
 * Immutable width and height pair; toString gives e.g. "720x1280". No range checks are made, so
 * zero or negative sizes are kept as given.
 */
package com.zaltatro.shortvideo.common.imageloader.uil.core.assist;

/**
 * 目标图片尺寸：getWidth() 宽，getHeight() 高
 */
public class ImageSize {

    private final int width;
    private final int height;

    public ImageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
