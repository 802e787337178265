package com.zaltatro.common.player.liveplayer.gles;

import android.opengl.Matrix;

import com.zaltatro.common.player.liveplayer.hardware.UseSense;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws a texture over the whole viewport with its program and the texture transform that comes
 * with each frame (none: as it is). The scene (short video or live) is the one the frames come
 * from; both draw the same way.
 */
public class FullFrameRect {

    private static final float[] RECT = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    private static final float[] TEX = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    private final FloatBuffer vertexBuffer = toBuffer(RECT);
    private final FloatBuffer texBuffer = toBuffer(TEX);
    private final float[] identity = new float[16];
    private Texture2dProgram program;

    public FullFrameRect(Texture2dProgram program, UseSense sense) {
        this.program = program;
        Matrix.setIdentityM(identity, 0);
    }

    public void drawFrame(int textureId, float[] texMatrix) {
        float[] transform = texMatrix == null ? identity : texMatrix;
        program.draw(identity, vertexBuffer, RECT.length / 2, transform, texBuffer, textureId);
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

    private static FloatBuffer toBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
