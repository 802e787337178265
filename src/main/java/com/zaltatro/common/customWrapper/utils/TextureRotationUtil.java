/*
 * Holds the quad's corner positions and, for each of the four turns, the texture coordinates in
 * the same corner order. getRotation picks one table by Rotation and returns a copy of it. In that
 * copy each u, each v, or both are mirrored as 1 minus the value when the matching flip is asked.
 * The tables are public static arrays shared by every caller, so code that changes coordinates
 * should work on the copy that getRotation returns.
 */
package com.zaltatro.common.customWrapper.utils;

/**
 * The full-screen quad (CUBE, x/y pairs: bottom left, bottom right, top left, top right) and the
 * texture coordinates that show a texture turned and flipped on it.
 */
public class TextureRotationUtil {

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

    public static float[] getRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        float[] rotated;
        switch (rotation) {
            case ROTATION_90:
                rotated = TEXTURE_ROTATED_90;
                break;
            case ROTATION_180:
                rotated = TEXTURE_ROTATED_180;
                break;
            case ROTATION_270:
                rotated = TEXTURE_ROTATED_270;
                break;
            // Any other value, here only NORMAL, uses the unrotated table.
            default:
                rotated = TEXTURE_NO_ROTATION;
                break;
        }
        // Cloning keeps the shared static tables unchanged, since the flips below write into the
        // array.
        float[] result = rotated.clone();
        // Walks the array two at a time: i is the u and i + 1 is the v of one corner. Example:
        // ROTATION_90 with flipHorizontal turns the first pair (1, 1) into (0, 1).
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
