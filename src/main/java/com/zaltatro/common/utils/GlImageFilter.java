/*
 * Draws a texture onto a full-screen quad with an OpenGL ES 2.0 pass-through shader. The
 * constructor fills direct, native-order buffers with quad corners, texture coordinates and
 * indices. init compiles the program and looks up its locations; it must run on the GL thread
 * before onDraw, which returns -1 until then. onDraw makes the program current, runs queued tasks,
 * binds either caller-supplied or default vertex data, draws and resets GL state. destroy deletes
 * the program; destroyFramebuffers separately frees framebuffer and texture ids and clears the
 * recorded size.
 */
package com.zaltatro.common.utils;

import android.opengl.GLES20;

import com.zaltatro.shortvideo.media.gles.OpenGlUtils;
import com.zaltatro.common.customWrapper.utils.Rotation;
import com.zaltatro.common.customWrapper.utils.TextureRotationUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.LinkedList;

public class GlImageFilter {

    /**
     * Clip-space corners in the order bottom-left, bottom-right, top-left, top-right, which is the
     * order GL_TRIANGLE_STRIP needs to cover the viewport with two triangles.
     */
    private final float cubeVertices[] = new float[]{-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f,};
    /**
     * Texture coordinates in the same corner order, so texel (0,0) lands on the bottom-left
     * corner.
     */
    private final float textureCoordinates[] = new float[]{0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};
    /**
     * Two triangles, 0-1-2 and 1-3-2, sharing the diagonal from corner 1 to corner 2.
     */
    private short indices[] = {
            0, 1, 2,
            1, 3, 2,
    };

    /**
     * Passes the vertex position through unchanged and forwards only the xy of the texture
     * coordinate to the fragment stage.
     */
    private final String vertexShader = "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n" + " \n"
            + "varying vec2 textureCoordinate;\n" + " \n" + "void main()\n"
            + "{\n" + "    gl_Position = position;\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n" + "}";
    /**
     * Samples the bound texture at the interpolated coordinate with no colour change.
     */
    private final String fragmentShader = "varying highp vec2 textureCoordinate;\n"
            + " \n"
            + "uniform sampler2D inputImageTexture;\n"
            + " \n"
            + "void main()\n"
            + "{\n" + "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" + "}";

    protected int program;
    protected int positionAttrib;
    protected int textureCoordAttrib;
    protected int inputTextureUniform;
    protected boolean initialized;
    protected boolean enabled = false;

    /**
     * Tasks queued for the GL thread; the list's own monitor guards it.
     */
    private final LinkedList<Runnable> runOnDraw;
    protected FloatBuffer cubeBuffer;
    protected FloatBuffer textureBuffer;
    private ShortBuffer indexBuffer;
    static int sCounter = 0;
    protected int outputIndex = -1;
    protected int[] frameBufferIds = null;
    protected int[] textureIds = null;
    /**
     * -1 marks that no frame size is recorded; destroyFramebuffers restores it.
     */
    private int frameWidth = -1;
    private int frameHeight = -1;

    public GlImageFilter() {
        runOnDraw = new LinkedList<Runnable>();
        // Capacity comes from TextureRotationUtil.CUBE at 4 bytes per float, but the contents come
        // from cubeVertices; position is reset to 0 so GL reads from the start.
        cubeBuffer = ByteBuffer.allocateDirect(TextureRotationUtil.CUBE.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer) cubeBuffer.put(cubeVertices)).position(0);

        textureBuffer = ByteBuffer.allocateDirect(TextureRotationUtil.TEXTURE_NO_ROTATION.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer) textureBuffer.put(TextureRotationUtil.getRotation(Rotation.NORMAL, false, false))).position(0);

        // 2 bytes per short index.
        indexBuffer = ByteBuffer.allocateDirect(indices.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
        ((Buffer) indexBuffer.put(indices)).position(0);
    }

    /**
     * The flag is set only after onInit returns, so onDraw never runs with unresolved locations.
     */
    public void init() {
        onInit();
        initialized = true;
    }

    protected void onInit() {
        program = OpenGlUtils.loadProgram(vertexShader, fragmentShader);
        positionAttrib = GLES20.glGetAttribLocation(program, "position");
        inputTextureUniform = GLES20.glGetUniformLocation(program, "inputImageTexture");
        textureCoordAttrib = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
    }

    /**
     * Runs and removes tasks in FIFO order while holding the lock, so work queued from other
     * threads runs on the thread that draws.
     */
    protected void runPendingOnDraw() {
        synchronized (runOnDraw) {
            while (!runOnDraw.isEmpty()) {
                runOnDraw.removeFirst().run();
            }
        }
    }

    /**
     * Frees only the program; framebuffers need destroyFramebuffers.
     */
    public final void destroy() {
        initialized = false;
        GLES20.glDeleteProgram(program);
    }

    public int onDraw(final int textureId, final FloatBuffer cubeBuffer,
                      final FloatBuffer textureBuffer) {
        int ret = -1;
        // The program is made current and pending tasks run before the initialization check, so
        // queued work still runs when the call then returns -1.
        GLES20.glUseProgram(program);
        runPendingOnDraw();
        if (!initialized) {
            return -1;
        }

        // A null argument falls back to the filter's own buffer. Either way the data is read from
        // position 0 as two floats per vertex, tightly packed with stride 0.
        if (cubeBuffer == null) {
            ((Buffer) this.cubeBuffer).position(0);
            GLES20.glVertexAttribPointer(positionAttrib, 2, GLES20.GL_FLOAT, false, 0, this.cubeBuffer);
            GLES20.glEnableVertexAttribArray(positionAttrib);
        } else {
            ((Buffer) cubeBuffer).position(0);
            GLES20.glVertexAttribPointer(positionAttrib, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
            GLES20.glEnableVertexAttribArray(positionAttrib);
        }
        if (textureBuffer == null) {
            ((Buffer) this.textureBuffer).position(0);
            GLES20.glVertexAttribPointer(textureCoordAttrib, 2, GLES20.GL_FLOAT, false, 0, this.textureBuffer);
            GLES20.glEnableVertexAttribArray(textureCoordAttrib);
        } else {
            ((Buffer) textureBuffer).position(0);
            GLES20.glVertexAttribPointer(textureCoordAttrib, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
            GLES20.glEnableVertexAttribArray(textureCoordAttrib);
        }
        // -1 means no input texture to bind
        if (textureId != -1) {
            // Binds the texture to unit 0 and points the sampler at unit 0 to match.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glUniform1i(inputTextureUniform, 0);
        }


        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        // Attributes are disabled and unit 0 is unbound after each draw so this state does not
        // carry into other GL code; 1 signals a completed draw.
        GLES20.glDisableVertexAttribArray(positionAttrib);
        GLES20.glDisableVertexAttribArray(textureCoordAttrib);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        ret = 1;
        return ret;
    }

    public void destroyFramebuffers() {
        // Deletes one id from each array, then nulls the field, so a repeated call does nothing.
        if (textureIds != null) {
            GLES20.glDeleteTextures(1, textureIds, 0);
            textureIds = null;
        }
        if (frameBufferIds != null) {
            GLES20.glDeleteFramebuffers(1, frameBufferIds, 0);
            frameBufferIds = null;
        }
        frameWidth = -1;
        frameHeight = -1;
    }

}
