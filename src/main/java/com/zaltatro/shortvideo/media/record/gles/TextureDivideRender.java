/*
 * Draws two textures split side by side into one offscreen texture. Fragments whose horizontal
 * texture coordinate is below dividePercent sample the first texture; the rest sample the second.
 * init compiles the program on the GL thread. initCameraFrameBuffer creates the framebuffer and,
 * if no output size was set, uses its size for the viewport. onDrawFrame then draws a full quad
 * and returns the framebuffer's texture. destroy frees both the framebuffer and the program.
 */
package com.zaltatro.shortvideo.media.record.gles;

import android.opengl.GLES20;

import com.zaltatro.shortvideo.media.effect.TextureDrawer;
import com.zaltatro.shortvideo.media.gles.OpenGlUtils;

/**
 * 分屏：左边取第一张纹理、右边取第二张，分界在 dividePercent（0~1）处，画到自己的离屏纹理。
 * 用于滑动切换滤镜时两种效果并排显示
 */
public class TextureDivideRender {

    /**
     * The split uses texture x: at 0.25 the left quarter shows the first texture and the rest
     * shows the second. At 0 only the second texture shows, and at 1 effectively only the first.
     */
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "uniform float dividePercent;\n" +
            "void main()\n" +
            "{\n" +
            "	if (textureCoordinate.x < dividePercent) {\n" +
            "		gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "	} else {\n" +
            "		gl_FragColor = texture2D(inputImageTexture2, textureCoordinate);\n" +
            "	}\n" +
            "}";

    private boolean mInitialized;
    private int mProgram;
    private int mPosition;
    private int mTexCoord;
    private int mTexture;
    private int mTexture2;
    private int mDivide;
    /**
     * Starts at an even half-and-half split.
     */
    private float mDividePercent = 0.5f;
    private int mOutputWidth;
    private int mOutputHeight;
    private int[] mFrameBuffers;
    private int[] mFrameBufferTextures;

    public boolean isInitialized() {
        return mInitialized;
    }

    public void init() {
        // Reuses TextureDrawer's vertex shader, so the attribute names looked up below must match
        // that shader.
        mProgram = OpenGlUtils.loadProgram(TextureDrawer.VERTEX_SHADER, FRAGMENT_SHADER);
        mPosition = GLES20.glGetAttribLocation(mProgram, "position");
        mTexCoord = GLES20.glGetAttribLocation(mProgram, "inputTextureCoordinate");
        mTexture = GLES20.glGetUniformLocation(mProgram, "inputImageTexture");
        mTexture2 = GLES20.glGetUniformLocation(mProgram, "inputImageTexture2");
        mDivide = GLES20.glGetUniformLocation(mProgram, "dividePercent");
        mInitialized = true;
    }

    public void setDividePercent(float percent) {
        // Clamped into 0..1: 1.3 becomes 1 and -0.2 becomes 0.
        mDividePercent = Math.max(0f, Math.min(1f, percent));
    }

    public float getDividePercent() {
        return mDividePercent;
    }

    public void onOutputSizeChanged(int width, int height) {
        mOutputWidth = width;
        mOutputHeight = height;
    }

    /**
     * 创建画分屏结果用的离屏缓冲
     */
    public void initCameraFrameBuffer(int width, int height) {
        // Any earlier framebuffer is released first, so calling this again on a size change
        // replaces the buffer without leaking it.
        destroyFrameBuffers();
        mFrameBuffers = new int[1];
        mFrameBufferTextures = new int[1];
        OpenGlUtils.createFrameBuffer(width, height, mFrameBuffers, mFrameBufferTextures, 1);
        // An output size set earlier through onOutputSizeChanged is kept as the viewport even if
        // it differs from the buffer size.
        if (mOutputWidth <= 0 || mOutputHeight <= 0) {
            mOutputWidth = width;
            mOutputHeight = height;
        }
    }

    /**
     * 画分屏结果，返回结果纹理；没有离屏缓冲时返回 -1
     */
    public int onDrawFrame(int firstTextureId, int secondTextureId) {
        // Nothing is drawn until both init and initCameraFrameBuffer have run.
        if (!mInitialized || mFrameBuffers == null) {
            return OpenGlUtils.NO_TEXTURE;
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffers[0]);
        GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
        GLES20.glUseProgram(mProgram);
        GLES20.glVertexAttribPointer(mPosition, 2, GLES20.GL_FLOAT, false, 0, OpenGlUtils.VERTEXCOORD_BUFFER);
        GLES20.glEnableVertexAttribArray(mPosition);
        GLES20.glVertexAttribPointer(mTexCoord, 2, GLES20.GL_FLOAT, false, 0, OpenGlUtils.TEXTURECOORD_BUFFER);
        GLES20.glEnableVertexAttribArray(mTexCoord);
        // The first texture goes on unit 0 and the second on unit 1, matching the sampler uniforms
        // set right after each bind.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, firstTextureId);
        GLES20.glUniform1i(mTexture, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, secondTextureId);
        GLES20.glUniform1i(mTexture2, 1);
        GLES20.glUniform1f(mDivide, mDividePercent);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(mPosition);
        GLES20.glDisableVertexAttribArray(mTexCoord);
        // Unbinds unit 1, then unit 0, and restores the default framebuffer and program 0, so the
        // next drawer starts from neutral state.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glUseProgram(0);
        return mFrameBufferTextures[0];
    }

    private void destroyFrameBuffers() {
        if (mFrameBuffers != null) {
            OpenGlUtils.releaseFrameBuffer(1, mFrameBuffers, mFrameBufferTextures);
            mFrameBuffers = null;
            mFrameBufferTextures = null;
        }
    }

    public void destroy() {
        destroyFrameBuffers();
        // A program id of 0 means none, so a repeated destroy skips the delete.
        if (mProgram != 0) {
            GLES20.glDeleteProgram(mProgram);
            mProgram = 0;
        }
        mInitialized = false;
    }
}
