/*
 * Holds the display size in pixels; copyValueFrom copies both values and ignores a null source.
 * ScreenFilter draws nothing while either value is zero or below.
 */
package com.zaltatro.shortvideo.media.effect;

/**
 * 上屏参数：显示区域大小
 */
public class ScreenParam extends BaseParam {
    public int mSurfaceWidth;
    public int mSurfaceHeight;

    public void copyValueFrom(ScreenParam other) {
        if (other == null) {
            return;
        }
        mSurfaceWidth = other.mSurfaceWidth;
        mSurfaceHeight = other.mSurfaceHeight;
    }

    @Override
    public String toString() {
        return "ScreenParam{" + "mSurfaceWidth=" + mSurfaceWidth + " mSurfaceHeight=" + mSurfaceHeight + "}";
    }
}
