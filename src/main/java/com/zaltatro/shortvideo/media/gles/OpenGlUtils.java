/*
 * Static helpers for OpenGL ES 2.0 that act on the calling thread's current context. They create
 * textures with linear filtering and edge clamping and framebuffers with color textures, compile
 * and link shaders with 0 returned on failure, and drain pending GL errors. The class also holds a
 * full-screen quad and its matching texture coordinates, both as arrays and as direct float
 * buffers built when the class loads. The texture and framebuffer create helpers unbind before
 * returning, so later code starts from binding 0.
 */
package com.zaltatro.shortvideo.media.gles;

import android.graphics.Bitmap;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import com.zaltatro.shortvideo.media.log.SVLog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * OpenGL ES 2.0 常用操作：纹理、离屏缓冲、着色器程序、错误检查
 */
public final class OpenGlUtils {

    private static final String TAG = "OpenGlUtils";

    /**
     * The marker for no texture, accepted by deleteTexture and returned by loadTexture for a null
     * or recycled Bitmap.
     */
    public static final int NO_TEXTURE = -1;

    /** 全屏矩形的顶点（triangle strip） */
    public static final float[] VERTEXCOORD = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };

    /** 与 VERTEXCOORD 对应的纹理坐标 */
    public static final float[] TEXTURECOORD = {
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f,
    };

    /**
     * Built once at class load; these buffers are shared, so anyone who moves their position
     * affects every other user.
     */
    public static final FloatBuffer VERTEXCOORD_BUFFER = createFloatBuffer(VERTEXCOORD);
    public static final FloatBuffer TEXTURECOORD_BUFFER = createFloatBuffer(TEXTURECOORD);

    public static final float[] IDENTITY_MATRIX = new float[16];

    static {
        // The identity matrix is filled once here, and the array is public, mutable and shared by
        // all callers.
        Matrix.setIdentityM(IDENTITY_MATRIX, 0);
    }

    private OpenGlUtils() {
    }

    public static FloatBuffer createFloatBuffer(float[] coords) {
        // Four bytes per float in native byte order, because GL reads the raw memory of the direct
        // buffer.
        FloatBuffer buffer = ByteBuffer.allocateDirect(coords.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(coords).position(0);
        return buffer;
    }

    /**
     * 有GL错误时打日志，返回是否有错误
     */
    public static boolean checkGlError(String op) {
        int error = GLES20.glGetError();
        boolean hasError = false;
        // glGetError returns one flag per call, so the loop drains all pending flags and logs each
        // one.
        while (error != GLES20.GL_NO_ERROR) {
            SVLog.e(TAG, op + ": glError 0x" + Integer.toHexString(error));
            hasError = true;
            error = GLES20.glGetError();
        }
        return hasError;
    }

    private static void setTextureParams(int target) {
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // Clamp-to-edge wrapping without mipmaps is what ES 2.0 needs for non-power-of-two
        // textures, such as camera-sized frames.
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }

    /**
     * 创建纹理（不分配存储），常用于 GL_TEXTURE_EXTERNAL_OES
     */
    public static int createTexture(int target) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(target, textures[0]);
        setTextureParams(target);
        // Unbinding leaves binding 0, so later code does not change this texture by accident.
        GLES20.glBindTexture(target, 0);
        return textures[0];
    }

    /**
     * 创建 width x height 的RGBA纹理
     */
    public static int createTexture(int target, int width, int height) {
        int[] textures = createTextures(target, width, height, 1);
        return textures[0];
    }

    public static int[] createTextures(int target, int width, int height, int count) {
        int[] textures = new int[count];
        GLES20.glGenTextures(count, textures, 0);
        for (int i = 0; i < count; i++) {
            GLES20.glBindTexture(target, textures[i]);
            setTextureParams(target);
            // Only 2D targets get storage; for other targets, such as external textures, the ids
            // just get their parameters.
            if (target == GLES20.GL_TEXTURE_2D) {
                // Null data allocates width x height RGBA storage whose contents are undefined.
                GLES20.glTexImage2D(target, 0, GLES20.GL_RGBA, width, height, 0,
                        GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            }
        }
        GLES20.glBindTexture(target, 0);
        return textures;
    }

    public static void deleteTexture(int textureId) {
        if (textureId != NO_TEXTURE) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
        }
    }

    /**
     * 把Bitmap上传为纹理；usedTexId 不是 NO_TEXTURE 时更新该纹理
     */
    public static int loadTexture(Bitmap bitmap, int usedTexId) {
        if (bitmap == null || bitmap.isRecycled()) {
            return NO_TEXTURE;
        }
        int[] textures = new int[1];
        // A new texture takes its size from the Bitmap, while an existing one is updated in place
        // from (0, 0), so the Bitmap must fit within that texture.
        if (usedTexId == NO_TEXTURE) {
            GLES20.glGenTextures(1, textures, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
            setTextureParams(GLES20.GL_TEXTURE_2D);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        } else {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, usedTexId);
            GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, bitmap);
            textures[0] = usedTexId;
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return textures[0];
    }

    /**
     * 创建 len 个离屏缓冲，每个绑定一张 width x height 的纹理
     */
    public static void createFrameBuffer(int width, int height, int[] frameBuffers, int[] frameBufferTextures, int len) {
        for (int i = 0; i < len; i++) {
            // One framebuffer is generated directly into slot i of frameBuffers.
            GLES20.glGenFramebuffers(1, frameBuffers, i);
            frameBufferTextures[i] = createTexture(GLES20.GL_TEXTURE_2D, width, height);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[i]);
            // The new texture becomes color attachment 0, so drawing into this framebuffer writes
            // into frameBufferTextures[i].
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, frameBufferTextures[i], 0);
        }
        // Restores the default framebuffer after the loop.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    /**
     * 只创建离屏缓冲对象，纹理由使用者每次绑定
     */
    public static void createFrameBuffer(int[] frameBuffers, int len) {
        GLES20.glGenFramebuffers(len, frameBuffers, 0);
    }

    /**
     * Deletes the first len textures and framebuffers; either array may be null, and a null array
     * is skipped.
     */
    public static void releaseFrameBuffer(int len, int[] frameBuffers, int[] frameBufferTextures) {
        if (frameBufferTextures != null) {
            GLES20.glDeleteTextures(len, frameBufferTextures, 0);
        }
        if (frameBuffers != null) {
            GLES20.glDeleteFramebuffers(len, frameBuffers, 0);
        }
    }

    public static void releaseFrameBuffer(int[] frameBuffers, int len) {
        if (frameBuffers != null) {
            GLES20.glDeleteFramebuffers(len, frameBuffers, 0);
        }
    }

    public static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        // On a failed compile the log is printed and the shader deleted, so callers get 0 and have
        // nothing to free.
        if (compiled[0] == 0) {
            SVLog.e(TAG, "compile shader failed: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    /**
     * 编译、链接着色器程序；失败返回0
     */
    public static int loadProgram(String vertexSource, String fragmentSource) {
        int vertex = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        if (vertex == 0) {
            return 0;
        }
        int fragment = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        if (fragment == 0) {
            GLES20.glDeleteShader(vertex);
            return 0;
        }
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        int[] linked = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linked, 0);
        // Shaders can be deleted after linking; GL keeps them while they are attached and frees
        // them with the program.
        GLES20.glDeleteShader(vertex);
        GLES20.glDeleteShader(fragment);
        if (linked[0] == 0) {
            SVLog.e(TAG, "link program failed: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    /**
     * 外部纹理（相机、解码器输出）
     */
    public static int createOESTexture() {
        return createTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
    }
}
