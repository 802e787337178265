/*
 * Compiles a pass-through shader pair in init; each draw then binds the given texture to unit 0
 * and draws a four-vertex strip from the shared coordinate buffers into whatever framebuffer and
 * viewport are current. init must run with a current GL context before draw, and release deletes
 * the program.
 */
package com.zaltatro.shortvideo.media.effect;

import android.opengl.GLES20;

import com.zaltatro.shortvideo.media.gles.OpenGlUtils;

/**
 * 把一张2D纹理画满当前视口
 */
public class TextureDrawer {

    /**
     * Positions and texture coordinates pass through unchanged, so orientation comes only from the
     * coordinate buffers in OpenGlUtils.
     */
    public static final String VERTEX_SHADER =
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "varying vec2 textureCoordinate;\n" +
            "void main()\n" +
            "{\n" +
            "	textureCoordinate = inputTextureCoordinate.xy;\n" +
            "	gl_Position = position;\n" +
            "}";

    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "void main()\n" +
            "{\n" +
            "	gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "}";

    private int mProgram;
    private int mPosition;
    private int mTexCoord;
    private int mTexture;

    public void init() {
        mProgram = OpenGlUtils.loadProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        mPosition = GLES20.glGetAttribLocation(mProgram, "position");
        mTexCoord = GLES20.glGetAttribLocation(mProgram, "inputTextureCoordinate");
        mTexture = GLES20.glGetUniformLocation(mProgram, "inputImageTexture");
    }

    public void release() {
        // Zeroing the handle makes a second release a no-op.
        if (mProgram != 0) {
            GLES20.glDeleteProgram(mProgram);
            mProgram = 0;
        }
    }

    public void draw(int textureId) {
        GLES20.glUseProgram(mProgram);
        // Two floats per vertex for both attributes, read from client-side buffers.
        GLES20.glVertexAttribPointer(mPosition, 2, GLES20.GL_FLOAT, false, 0, OpenGlUtils.VERTEXCOORD_BUFFER);
        GLES20.glEnableVertexAttribArray(mPosition);
        GLES20.glVertexAttribPointer(mTexCoord, 2, GLES20.GL_FLOAT, false, 0, OpenGlUtils.TEXTURECOORD_BUFFER);
        GLES20.glEnableVertexAttribArray(mTexCoord);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(mTexture, 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Attributes, texture binding and program are reset after drawing, so later GL code does
        // not inherit this drawer's bindings.
        GLES20.glDisableVertexAttribArray(mPosition);
        GLES20.glDisableVertexAttribArray(mTexCoord);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glUseProgram(0);
    }
}
