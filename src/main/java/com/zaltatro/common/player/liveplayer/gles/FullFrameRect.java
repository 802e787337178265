package com.zaltatro.common.player.liveplayer.gles;

import android.opengl.Matrix;

import com.zaltatro.common.player.liveplayer.hardware.UseSense;
import com.zaltatro.shortvideo.media.gles.OpenGlUtils;

import java.nio.FloatBuffer;

/**
 * Draws a texture over the whole viewport with its program and the texture transform that comes
 * with each frame (none: as it is). The scene (short video or live) is the one the frames come
 * from; both draw the same way.
 */
public class FullFrameRect {

    private final FloatBuffer vertexBuffer = OpenGlUtils.createFloatBuffer(OpenGlUtils.VERTEXCOORD);
    private final FloatBuffer texBuffer = OpenGlUtils.createFloatBuffer(OpenGlUtils.TEXTURECOORD);
    private final float[] identity = new float[16];
    private Texture2dProgram program;

    public FullFrameRect(Texture2dProgram program, UseSense sense) {
        this.program = program;
        Matrix.setIdentityM(identity, 0);
    }

    public void drawFrame(int textureId, float[] texMatrix) {
        float[] transform = texMatrix == null ? identity : texMatrix;
        program.draw(identity, vertexBuffer, OpenGlUtils.VERTEXCOORD.length / 2, transform, texBuffer, textureId);
    }

    /**
     * Releases the program; with doEglCleanup false (the GL context is already gone) the handle is
     * only dropped.
     */
    public void release(boolean doEglCleanup) {
        if (program != null) {
            if (doEglCleanup) {
                program.release();
            }
            program = null;
        }
    }
}
