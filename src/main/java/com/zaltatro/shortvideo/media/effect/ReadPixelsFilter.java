/*
 * Reads the current frame texture back into a byte array on the MediaData: init creates a
 * framebuffer and a direct buffer of width × height × 4 bytes, and each frame attaches mTextureId
 * to that framebuffer, reads RGBA pixels into the buffer and copies them into mOutputRgbaArray.
 * The texture itself is not changed, so later filters still see the same mTextureId.
 */
package com.zaltatro.shortvideo.media.effect;

import android.opengl.GLES20;

import com.zaltatro.shortvideo.media.common.MediaData;
import com.zaltatro.shortvideo.media.effect.base.MediaEffectAPI;
import com.zaltatro.shortvideo.media.effect.log.MediaEffectLog;

import java.nio.ByteBuffer;

/**
 * 读像素（类型103）：把处理后的纹理读成RGBA数据放到 mediaData.mOutputRgbaArray，供软件编码
 */
public class ReadPixelsFilter extends BaseFilter {

    private final String TAG = ReadPixelsFilter.class.getSimpleName();
    private int[] mFramebuffer = new int[1];
    private ByteBuffer mBuffer;

    public ReadPixelsFilter() {
        mFilterType = 103;
    }

    @Override
    public void init(int textureWidth, int textureHeight, MediaEffectAPI mediaEffectAPI) {
        if (textureWidth <= 0 || textureHeight <= 0) {
            return;
        }
        mTextureWidth = textureWidth;
        mTextureHeight = textureHeight;
        mMediaEffectAPI = mediaEffectAPI;
        GLES20.glGenFramebuffers(1, mFramebuffer, 0);
        // Four bytes per pixel for RGBA; 720 × 1280 gives 3,686,400 bytes.
        mBuffer = ByteBuffer.allocateDirect(textureWidth * textureHeight * 4);
        mIsInit = true;
        MediaEffectLog.i(TAG, "init textureWidth=" + textureWidth + " textureHeight=" + textureHeight);
    }

    @Override
    public void destroy() {
        GLES20.glDeleteFramebuffers(1, mFramebuffer, 0);
        mBuffer = null;
        mIsInit = false;
    }

    @Override
    public void processData(MediaData mediaData) {
        if (!mIsInit || mediaData == null || mediaData.mTextureId == -1) {
            return;
        }
        int size = mTextureWidth * mTextureHeight * 4;
        // The array is kept across frames and only reallocated when its length differs from the
        // size.
        if (mediaData.mOutputRgbaArray == null || mediaData.mOutputRgbaArray.length != size) {
            mediaData.mOutputRgbaArray = new byte[size];
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFramebuffer[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, mediaData.mTextureId, 0);
        mBuffer.clear();
        GLES20.glReadPixels(0, 0, mTextureWidth, mTextureHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, mBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        // The position is reset before the bulk get so the copy starts at the first pixel.
        mBuffer.position(0);
        mBuffer.get(mediaData.mOutputRgbaArray);
        // Width and height are set to the texture size so readers of the array know its layout.
        mediaData.mWidth = mTextureWidth;
        mediaData.mHeight = mTextureHeight;
    }
}
