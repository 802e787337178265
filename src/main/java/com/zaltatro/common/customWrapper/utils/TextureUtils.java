/*
 * Creates one GL texture name bound to the external OES target, sets linear filtering and edge
 * clamping on both axes, then unbinds it and returns the name. It must run on a thread with a
 * current GL context.
 */
package com.zaltatro.common.customWrapper.utils;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

/**
 * Textures for camera frames.
 */
public class TextureUtils {

    /**
     * A new external (OES) texture, linear filtering, clamped to the edge, as a SurfaceTexture
     * needs.
     */
    public static int createOesTexture() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // Binding 0 afterwards keeps later texture calls on this thread from changing this
        // texture's parameters.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        return textures[0];
    }
}
