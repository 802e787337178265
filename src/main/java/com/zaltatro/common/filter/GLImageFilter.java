/*
 * Pass-through OpenGL ES 2 filter that draws an input texture into an offscreen texture and can
 * read the result back into memory. initWithSize compiles the shader program, records the output
 * size and creates a framebuffer with one colour texture. renderFrame then draws a full-screen
 * quad into that framebuffer and returns the texture id. destroy releases the program and
 * framebuffer, and renderFrame returns -2 until initWithSize runs again. Every GL call needs a
 * current GL context on the calling thread, and subclasses can override initProgram, setOutputSize
 * and initFramebuffer.
 */
package com.zaltatro.common.filter;

import android.opengl.GLES20;

import com.zaltatro.shortvideo.media.gles.OpenGlUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.LinkedList;

public class GLImageFilter {
    private final String vertexShaderSource;
    private final String fragmentShaderSource;
    /**
     * Program handle and shader variable locations, filled by initProgram; GL reports -1 for a
     * name it cannot find.
     */
    protected int program;
    protected int positionAttrib;
    protected int texCoordAttrib;
    protected int inputTextureUniform;
    /**
     * Output size used for the viewport and for glReadPixels.
     */
    protected int outputWidth;
    protected int outputHeight;
    /**
     * Direct, native-order buffers, because GL reads vertex data from native memory.
     */
    protected FloatBuffer vertexBuffer;
    private final float[] vertexCoords;
    protected FloatBuffer textureBuffer;
    private final float[] textureCoords;
    private final LinkedList<Runnable> runOnDraw;
    /**
     * One-element arrays holding the framebuffer and its colour texture. They are null before
     * initFramebuffer and after destroyFramebuffer, and renderFrame treats null as not ready.
     */
    protected int[] frameBuffers;
    protected int[] frameTextures;
    /**
     * Size of the current framebuffer, or -1 when none exists; initFramebuffer compares against it
     * to decide whether to rebuild.
     */
    private int lastWidth;
    private int lastHeight;
    protected boolean initialized;

    public GLImageFilter() {
        this.frameBuffers = null;
        this.frameTextures = null;
        this.lastWidth = -1;
        this.lastHeight = -1;
        // Clip-space corners in triangle-strip order, (-1,-1), (1,-1), (-1,1), (1,1), so four
        // vertices cover the whole viewport.
        this.vertexCoords = new float[]{-1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f};
        // Matching texture corners from (0,0) to (1,1), so the whole input maps onto the quad
        // without flipping.
        this.textureCoords = new float[]{0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f};
        this.runOnDraw = new LinkedList<Runnable>();

        // Passes the position through and forwards the xy of the texture coordinate to the
        // fragment shader.
        this.vertexShaderSource = "attribute vec4 position;\n"
                + "attribute vec4 inputTextureCoordinate;\n"
                + " \n"
                + "varying vec2 textureCoordinate;\n"
                + " \n"
                + "void main()\n"
                + "{\n"
                + "    gl_Position = position;\n"
                + "    textureCoordinate = inputTextureCoordinate.xy;\n"
                + "}";
        // Samples the input at the interpolated coordinate unchanged, so the output is a copy of
        // the input.
        this.fragmentShaderSource = "varying highp vec2 textureCoordinate;\n"
                + " \n"
                + "uniform sampler2D inputImageTexture;\n"
                + " \n"
                + "void main()\n"
                + "{\n"
                + "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
                + "}";

        // Eight floats times 4 bytes gives 32 bytes. position(0) after put rewinds the buffer so
        // GL reads from the first vertex.
        this.vertexBuffer = ByteBuffer.allocateDirect(this.vertexCoords.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        this.vertexBuffer.put(this.vertexCoords).position(0);

        this.textureBuffer = ByteBuffer.allocateDirect(this.textureCoords.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        this.textureBuffer.put(this.textureCoords).position(0);
    }

    /**
     * The program is rebuilt on every call, but the framebuffer is rebuilt only if the size
     * changed. For example, 640x480 followed by 640x480 keeps the same texture, while a later
     * 1280x720 replaces it.
     */
    public void initWithSize(int width, int height) {
        if (this.initialized) {
            GLES20.glDeleteProgram(this.program);
        }
        this.initProgram();
        this.initialized = true;
        this.setOutputSize(width, height);
        this.initFramebuffer(width, height);
    }

    /**
     * Compiles the two shader sources and looks up the attribute and uniform locations by the
     * names the shaders declare.
     */
    protected void initProgram() {
        this.program = OpenGlUtils.loadProgram(vertexShaderSource, fragmentShaderSource);
        this.positionAttrib = GLES20.glGetAttribLocation(this.program, "position");
        this.inputTextureUniform = GLES20.glGetUniformLocation(this.program, "inputImageTexture");
        this.texCoordAttrib = GLES20.glGetAttribLocation(this.program, "inputTextureCoordinate");
        this.initialized = true;
    }

    protected void setOutputSize(int width, int height) {
        this.outputWidth = width;
        this.outputHeight = height;
    }

    /**
     * Final so every subclass tears down both the program and the framebuffer.
     */
    public final void destroy() {
        this.initialized = false;
        GLES20.glDeleteProgram(this.program);
        this.destroyFramebuffer();
    }

    /**
     * Draws the input texture into the offscreen framebuffer and returns the output texture id,
     * or -2 when the framebuffer or program is not ready. Null buffers fall back to the defaults.
     */
    public int renderFrame(int textureId, FloatBuffer customVertexBuffer, FloatBuffer customTextureBuffer, ByteBuffer pixelBuffer) {
        // -2 means no framebuffer or program is ready, and nothing is drawn.
        if (this.frameBuffers == null) {
            textureId = -2;
        } else if (!this.initialized) {
            textureId = -2;
        } else {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.frameBuffers[0]);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.frameTextures[0]);
            // The viewport matches the framebuffer texture so the quad fills it exactly.
            GLES20.glViewport(0, 0, this.outputWidth, this.outputHeight);
            GLES20.glUseProgram(this.program);
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);

            if (customVertexBuffer == null) {
                this.vertexBuffer.position(0);
                // Two floats per vertex, tightly packed. The position is reset because a buffer's
                // position may have moved since it was filled.
                GLES20.glVertexAttribPointer(this.positionAttrib, 2, GLES20.GL_FLOAT, false, 0, this.vertexBuffer);
                GLES20.glEnableVertexAttribArray(this.positionAttrib);
            } else {
                // A custom buffer must hold at least four vertices of two floats each, since the
                // draw call reads four.
                customVertexBuffer.position(0);
                GLES20.glVertexAttribPointer(this.positionAttrib, 2, GLES20.GL_FLOAT, false, 0, customVertexBuffer);
                GLES20.glEnableVertexAttribArray(this.positionAttrib);
            }

            if (customTextureBuffer == null) {
                this.textureBuffer.position(0);
                GLES20.glVertexAttribPointer(this.texCoordAttrib, 2, GLES20.GL_FLOAT, false, 0, this.textureBuffer);
                GLES20.glEnableVertexAttribArray(this.texCoordAttrib);
            } else {
                customTextureBuffer.position(0);
                GLES20.glVertexAttribPointer(this.texCoordAttrib, 2, GLES20.GL_FLOAT, false, 0, customTextureBuffer);
                GLES20.glEnableVertexAttribArray(this.texCoordAttrib);
            }

            // Passing -1 skips binding an input texture.
            if (textureId != -1) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
                GLES20.glUniform1i(this.inputTextureUniform, 0);
            }

            // Four vertices drawn as a strip form two triangles covering the quad.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

            // The buffer must hold outputWidth*outputHeight*4 bytes; for example, 720x1280 needs
            // 3,686,400 bytes. It reads from the bound offscreen framebuffer, which holds the
            // filter output.
            if (pixelBuffer != null) {
                System.currentTimeMillis();
                pixelBuffer.position(0);
                GLES20.glReadPixels(0, 0, this.outputWidth, this.outputHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBuffer);
            }

            // Unbinds the attributes, textures and framebuffer so later GL code starts from the
            // default state.
            GLES20.glFlush();
            GLES20.glDisableVertexAttribArray(this.positionAttrib);
            GLES20.glDisableVertexAttribArray(this.texCoordAttrib);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

            // The returned texture stays valid until destroyFramebuffer or a size change replaces
            // it.
            textureId = this.frameTextures[0];
        }

        return textureId;

    }

    /**
     * An existing framebuffer is kept when the size is unchanged and rebuilt only when the width
     * or height differs.
     */
    protected void initFramebuffer(int width, int height) {
        if (this.frameBuffers != null && (this.lastWidth != width || this.lastHeight != height)) {
            this.destroyFramebuffer();
        }

        if (this.frameBuffers == null) {
            this.lastWidth = width;
            this.lastHeight = height;
            this.frameBuffers = new int[1];
            this.frameTextures = new int[1];
            GLES20.glGenFramebuffers(1, this.frameBuffers, 0);
            GLES20.glGenTextures(1, this.frameTextures, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.frameTextures[0]);
            // Allocates RGBA, 8-bit storage at the target size without uploading any data.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);

            // Linear filtering with clamp-to-edge wrapping, which GLES 2 requires for
            // non-power-of-two textures without mipmaps.
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, (float) GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, (float) GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, (float) GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, (float) GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.frameBuffers[0]);
            // Attaching the texture as colour attachment 0 makes draws into this framebuffer write
            // into the texture.
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER,
                    GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D,
                    this.frameTextures[0],
                    0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
    }

    /**
     * Does nothing to GL when the arrays are already null. Resetting the size to -1 forces the
     * next initFramebuffer to build a fresh framebuffer.
     */
    protected void destroyFramebuffer() {
        if (this.frameTextures != null) {
            GLES20.glDeleteTextures(1, this.frameTextures, 0);
            this.frameTextures = null;
        }

        if (this.frameBuffers != null) {
            GLES20.glDeleteFramebuffers(1, this.frameBuffers, 0);
            this.frameBuffers = null;
        }

        this.lastWidth = -1;
        this.lastHeight = -1;
    }

    static int counter;

    static {
        counter = 0;
    }
}
