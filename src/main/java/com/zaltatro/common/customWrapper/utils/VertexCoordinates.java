package com.zaltatro.common.customWrapper.utils;

/**
 * The full-screen quad in GL coordinates, x/y pairs: bottom left, bottom right, top left, top
 * right (a triangle strip).
 */
public class VertexCoordinates {

    public static final float[] CUBE = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };

    private VertexCoordinates() {
    }
}
