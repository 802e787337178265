/*
 * Maps each of the four clockwise turns to its degrees. asInt gives 0, 90, 180 or 270, and NORMAL
 * falls to the default 0.
 */
package com.zaltatro.common.customWrapper.utils;

/**
 * How far an image is turned clockwise.
 */
public enum Rotation {
    NORMAL, ROTATION_90, ROTATION_180, ROTATION_270;

    public int asInt() {
        switch (this) {
            case ROTATION_90:
                return 90;
            case ROTATION_180:
                return 180;
            case ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }
}
