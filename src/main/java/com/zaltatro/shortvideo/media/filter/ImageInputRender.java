/*
 * Draws a 2D texture over the whole viewport through a TextureDrawer, and does nothing if used
 * before init or after destroy.
 */
package com.zaltatro.shortvideo.media.filter;

import android.opengl.GLES20;

import com.zaltatro.shortvideo.media.effect.TextureDrawer;

/**
 * 把一张2D纹理画满输出区域
 */
public class ImageInputRender {

    private final TextureDrawer mDrawer = new TextureDrawer();
    private boolean mInitialized;

    public void init() {
        // A repeated init does not set up the drawer again.
        if (!mInitialized) {
            mDrawer.init();
            mInitialized = true;
        }
    }

    public boolean isInitialized() {
        return mInitialized;
    }

    public void onDrawFrame(int textureId, int outputWidth, int outputHeight) {
        // Negative ids and empty output sizes are skipped; texture 0 is not rejected.
        if (!mInitialized || textureId < 0 || outputWidth <= 0 || outputHeight <= 0) {
            return;
        }
        GLES20.glViewport(0, 0, outputWidth, outputHeight);
        mDrawer.draw(textureId);
    }

    public void destroy() {
        if (mInitialized) {
            mDrawer.release();
            mInitialized = false;
        }
    }
}
