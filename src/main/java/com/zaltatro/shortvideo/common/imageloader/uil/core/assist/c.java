package com.zaltatro.shortvideo.common.imageloader.uil.core.assist;

/**
 * 目标图片尺寸：a() 宽，b() 高
 */
public class c {

    private final int width;
    private final int height;

    public c(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int a() {
        return width;
    }

    public int b() {
        return height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
