/*
 * Draws the first detected face's landmark points as one-pixel red dots onto the frame's current
 * texture, in place. init compiles a small program and creates one framebuffer. processData copies
 * the point coordinates into a reusable direct buffer, attaches mediaData.mTextureId as that
 * framebuffer's color target and draws GL_POINTS. mTextureId is never replaced, so later filters
 * see the dots on the same texture.
 */
package com.zaltatro.shortvideo.media.effect;

import android.opengl.GLES20;

import com.zaltatro.shortvideo.media.common.MediaData;

import com.zaltatro.shortvideo.media.effect.base.MediaEffectAPI;
import com.zaltatro.shortvideo.media.effect.log.MediaEffectLog;
import com.zaltatro.shortvideo.media.gles.OpenGlUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * 功能：在纹理上绘制人脸点位的滤镜
 **/
public class RenderPointFilter extends BaseFilter {
    private final String TAG = ScreenFilter.class.getCanonicalName();

    private int mGLProgId;
    private int mGLAttribPosition;

    /**
     * Points are used directly as clip-space positions with w equal to 1, so only coordinates
     * inside -1 to 1 land on the texture.
     */
    public static final String VERTEX_SHADER =
            "attribute vec4 aPosition;\n" +
            "void main() {\n" +
            "  gl_PointSize = 1.0;\n" +
            "  gl_Position = aPosition;\n" +
            "}";

    /**
     * Every point is drawn in solid opaque red.
     */
    public static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "void main() {\n" +
            "  gl_FragColor = vec4(1.0, 0.0, 0.0, 1.0);\n" +
            "}";

    private float[] mFacePoints = null;
    /**
     * This framebuffer has no texture of its own; each frame's texture is attached in processData.
     */
    private int[] mFramebuffer = new int[1];
    private FloatBuffer mFacePointsBuffer = null;

    public RenderPointFilter() {
        mFilterType = 105;
    }

    /**
     * 初始化
     */
    @Override
    public void init(int width, int height, MediaEffectAPI mediaEffectAPI) {
        //检测参数有效性
        if (width <= 0 || height <= 0 || mediaEffectAPI == null) {
            return;
        }

        //记录纹理大小和媒体特效API句柄
        mTextureWidth = width;
        mTextureHeight = height;
        mMediaEffectAPI = mediaEffectAPI;

        //初始化shader程序
        mGLProgId = OpenGlUtils.loadProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        // The program only has a position attribute, so only point positions are uploaded per
        // frame.
        mGLAttribPosition = GLES20.glGetAttribLocation(mGLProgId, "aPosition");

        //创建离屏帧缓冲
        OpenGlUtils.createFrameBuffer(mFramebuffer, 1);

        mIsInit = true;
    }

    /**
     * 销毁
     */
    @Override
    public void destroy() {
        GLES20.glDeleteProgram(mGLProgId);

        // Releases the single framebuffer created in init.
        OpenGlUtils.releaseFrameBuffer(mFramebuffer, 1);

        mIsInit = false;
    }

    /**
     * 处理音视频数据
     *
     * @param mediaData
     */
    @Override
    public void processData(MediaData mediaData) {
        //检测参数有效性
        if (!mIsInit || mediaData == null) {
            MediaEffectLog.e(TAG, "processData param is error mIsInit=" + mIsInit + " mParamIsSet=" + mParamIsSet);
            return;
        }

        //检测人脸个数
        if (mediaData.mCurrentFaceCount <= 0 ||
                mediaData.mFaceDetectResult == null ||
                mediaData.mFaceDetectResult.length < 1) {
            // With no faces detected the method returns before any GL call, leaving the texture
            // untouched.
            return;
        }

        //设置人脸点位数据
        int facePointsCnt = mediaData.mFaceDetectResult[0].facePoints.length;
        if (mFacePoints == null) {
            // The array is sized from the first frame's point count and never resized, so every
            // later frame must report the same count. For example, 50 points gives 100 floats.
            mFacePoints = new float[2 * facePointsCnt];
        }
        for (int i = 0; i < facePointsCnt; i++) {
            // x and y are stored interleaved, matching the two-component attribute layout below.
            mFacePoints[2 * i] = mediaData.mFaceDetectResult[0].facePoints[i].x;
            mFacePoints[ 2 * i + 1] = mediaData.mFaceDetectResult[0].facePoints[i].y;
        }


        if (mFacePointsBuffer == null) {
            // 4 bytes per float, in native byte order, in a direct buffer that OpenGL can read
            // from.
            mFacePointsBuffer = ByteBuffer.allocateDirect(mFacePoints.length * 4).
                    order(ByteOrder.nativeOrder()).asFloatBuffer();
        }

        mFacePointsBuffer.clear();
        // Rewinding to position 0 makes OpenGL read the points from the start of the buffer.
        mFacePointsBuffer.put(mFacePoints).position(0);

        OpenGlUtils.checkGlError(TAG + " processData begin");

        //使用指定的shader程序
        GLES20.glUseProgram(mGLProgId);

        //绑定帧缓冲区
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFramebuffer[0]);
        //绑定纹理
        GLES20.glFramebufferTexture2D(
                GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, mediaData.mTextureId, 0);

        // The viewport matches the texture size, so clip coordinates map onto the whole attached
        // texture.
        GLES20.glViewport(0, 0, mTextureWidth, mTextureHeight);

        //设置点位数据
        GLES20.glVertexAttribPointer(mGLAttribPosition, 2, GLES20.GL_FLOAT, false, 0, mFacePointsBuffer);
        //使能顶点属性
        GLES20.glEnableVertexAttribArray(mGLAttribPosition);
        // Draws one vertex per point: 100 floats gives 50 points.
        GLES20.glDrawArrays(GLES20.GL_POINTS, 0, mFacePoints.length / 2);

        //禁止顶点属性
        GLES20.glDisableVertexAttribArray(mGLAttribPosition);

        //解除帧缓冲区绑定
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        // The framebuffer is unbound before this check, but the program is left in use.
        OpenGlUtils.checkGlError(TAG + " processData end");
    }
}
