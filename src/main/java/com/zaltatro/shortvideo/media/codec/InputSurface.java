/*
 * Stacks a Surface on a SurfaceTexture on a texture, so a producer can write frames into the
 * Surface while GL code latches each frame with updateTexImage and reads the matching transform
 * with getTransformMatrix.
 */
package com.zaltatro.shortvideo.media.codec;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.zaltatro.shortvideo.media.gles.OpenGlUtils;

/**
 * 解码器输出用的Surface：背后是一张OES纹理，须在GL线程上创建和更新
 */
public class InputSurface {

    private final int mTextureId;
    private final SurfaceTexture mSurfaceTexture;
    private final Surface mSurface;

    public InputSurface() {
        mTextureId = OpenGlUtils.createOESTexture();
        mSurfaceTexture = new SurfaceTexture(mTextureId);
        mSurface = new Surface(mSurfaceTexture);
    }

    public Surface getSurface() {
        return mSurface;
    }

    public SurfaceTexture getSurfaceTexture() {
        return mSurfaceTexture;
    }

    public int getTextureId() {
        return mTextureId;
    }

    /**
     * 取最新一帧到纹理（GL线程）
     */
    public void updateTexImage() {
        mSurfaceTexture.updateTexImage();
    }

    public void getTransformMatrix(float[] matrix) {
        mSurfaceTexture.getTransformMatrix(matrix);
    }

    /**
     * Releases in reverse order of creation: the Surface, then the SurfaceTexture, then the
     * texture both sit on.
     */
    public void release() {
        mSurface.release();
        mSurfaceTexture.release();
        OpenGlUtils.deleteTexture(mTextureId);
    }
}
