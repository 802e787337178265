/*
 * Owns one framebuffer with its own texture of the init size; each frame it draws
 * mediaData.mTextureId into that framebuffer with TextureDrawer and publishes the copy as
 * mOutputTexture, leaving mTextureId as it was. init must succeed before processData does
 * anything, and destroy frees the framebuffer and the drawer program.
 */
package com.zaltatro.shortvideo.media.effect;

import android.opengl.GLES20;

import com.zaltatro.shortvideo.media.common.MediaData;
import com.zaltatro.shortvideo.media.effect.base.MediaEffectAPI;
import com.zaltatro.shortvideo.media.effect.log.MediaEffectLog;
import com.zaltatro.shortvideo.media.gles.OpenGlUtils;

/**
 * 拷贝（类型104）：把处理结果拷到自己的纹理，作为 mediaData.mOutputTexture 交给编码/显示
 */
public class CopyFilter extends BaseFilter {

    private final String TAG = CopyFilter.class.getSimpleName();
    private final TextureDrawer mDrawer = new TextureDrawer();

    public CopyFilter() {
        mFilterType = 104;
    }

    @Override
    public void init(int textureWidth, int textureHeight, MediaEffectAPI mediaEffectAPI) {
        // Non-positive sizes leave mIsInit false, so processData returns without drawing.
        if (textureWidth <= 0 || textureHeight <= 0) {
            return;
        }
        mTextureWidth = textureWidth;
        mTextureHeight = textureHeight;
        mMediaEffectAPI = mediaEffectAPI;
        mFBOLen = 1;
        mFramebuffers = new int[1];
        mFramebufferTextures = new int[1];
        OpenGlUtils.createFrameBuffer(textureWidth, textureHeight, mFramebuffers, mFramebufferTextures, mFBOLen);
        mDrawer.init();
        mIsInit = true;
        MediaEffectLog.i(TAG, "init textureWidth=" + textureWidth + " textureHeight=" + textureHeight);
    }

    @Override
    public void destroy() {
        if (mFBOLen > 0 && mFramebuffers != null) {
            OpenGlUtils.releaseFrameBuffer(mFBOLen, mFramebuffers, mFramebufferTextures);
            mFramebuffers = null;
            mFramebufferTextures = null;
            mFBOLen = 0;
        }
        mDrawer.release();
        mIsInit = false;
    }

    @Override
    public void processData(MediaData mediaData) {
        if (!mIsInit || mediaData == null || mediaData.mTextureId == -1) {
            return;
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFramebuffers[0]);
        // Setting the viewport to the texture size makes the draw cover the whole copy whatever
        // viewport an earlier stage left behind.
        GLES20.glViewport(0, 0, mTextureWidth, mTextureHeight);
        mDrawer.draw(mediaData.mTextureId);
        // Rebinding framebuffer 0 leaves the default target bound for the next stage.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        mediaData.mOutputTexture = mFramebufferTextures[0];
    }
}
