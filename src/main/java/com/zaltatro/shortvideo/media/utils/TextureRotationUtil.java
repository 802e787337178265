package com.zaltatro.shortvideo.media.utils;

/**
 * 全屏矩形的顶点与各方向的纹理坐标（triangle strip 顺序：左下、右下、左上、右上）
 */
public final class TextureRotationUtil {

    public static final float[] CUBE = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };

    public static final float[] TEXTURE_NO_ROTATION = {
            0.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f,
    };

    public static final float[] TEXTURE_ROTATED_90 = {
            1.0f, 1.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            0.0f, 0.0f,
    };

    public static final float[] TEXTURE_ROTATED_180 = {
            1.0f, 0.0f,
            0.0f, 0.0f,
            1.0f, 1.0f,
            0.0f, 1.0f,
    };

    public static final float[] TEXTURE_ROTATED_270 = {
            0.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 0.0f,
            1.0f, 1.0f,
    };

    private TextureRotationUtil() {
    }

    /**
     * 按旋转角度取纹理坐标，可再水平/垂直翻转
     */
    public static float[] getRotation(int degrees, boolean flipHorizontal, boolean flipVertical) {
        float[] coords;
        switch (((degrees % 360) + 360) % 360) {
            case 90:
                coords = TEXTURE_ROTATED_90;
                break;
            case 180:
                coords = TEXTURE_ROTATED_180;
                break;
            case 270:
                coords = TEXTURE_ROTATED_270;
                break;
            default:
                coords = TEXTURE_NO_ROTATION;
                break;
        }
        float[] result = coords.clone();
        for (int i = 0; i < result.length; i += 2) {
            if (flipHorizontal) {
                result[i] = 1.0f - result[i];
            }
            if (flipVertical) {
                result[i + 1] = 1.0f - result[i + 1];
            }
        }
        return result;
    }
}
