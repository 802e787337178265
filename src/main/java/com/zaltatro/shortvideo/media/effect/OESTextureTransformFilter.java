/*
 * Converts a frame's external OES textures into textures this filter owns, so later filters in the
 * chain can read them. The shader applies the frame's own texture transform matrix during the
 * copy. init compiles the shader program, looks up its variable locations and creates two
 * offscreen framebuffers, each with its own texture. processData renders stream 0 and stream 1
 * into framebuffers 0 and 1 and writes the output texture ids back into the MediaData. processData
 * does nothing until init has succeeded, and destroy frees the program and framebuffers so a later
 * init can rebuild them.
 */
package com.zaltatro.shortvideo.media.effect;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.zaltatro.shortvideo.media.common.MediaData;

import com.zaltatro.shortvideo.media.effect.base.MediaEffectAPI;
import com.zaltatro.shortvideo.media.effect.log.MediaEffectLog;
import com.zaltatro.shortvideo.media.gles.OpenGlUtils;

/**
 * 功能：OES纹理转换，即获取输出给到后面滤镜的数据
 **/
public class OESTextureTransformFilter extends BaseFilter {
    private final String TAG = "OESTextureTransformFilter";

    /**
     * Multiplies each incoming texture coordinate by the textureTransform uniform and keeps only
     * xy. Vertex positions pass through unchanged, so the quad coordinates are used directly as
     * clip space.
     */
    private static final String VERTEX_SHADER =
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "uniform mat4 textureTransform;\n" +
            "varying vec2 textureCoordinate;\n" +
            "void main()\n" +
            "{\n" +
            "	textureCoordinate = (textureTransform * inputTextureCoordinate).xy;\n" +
            "	gl_Position = position;\n" +
            "}";

    /**
     * The sampler is samplerExternalOES, which needs the external image extension. For that reason
     * the input texture must be bound to GL_TEXTURE_EXTERNAL_OES and not to GL_TEXTURE_2D.
     */
    private static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform samplerExternalOES inputImageTexture;\n" +
            "void main()\n" +
            "{\n" +
            "	gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "}";

    public OESTextureTransformFilter() {
        mFilterType = 101;
    }

    /**
     * 更新参数
     *
     * @param param
     */
    @Override
    public void updateParam(BaseParam param) {
        //检测参数有效性
        if (param == null) {
            return;
        }

        ((ScreenParam) mBaseParam).copyValueFrom((ScreenParam) param);

        // Only reached for a non-null param. Both the stored param and the argument are cast to
        // ScreenParam, so passing any other param type throws ClassCastException.
        mParamIsSet = true;
    }

    /**
     * 获取参数
     *
     * @return
     */
    @Override
    public BaseParam getParam() {
        // Returns the stored param object itself, so changes the caller makes to it affect this
        // filter.
        return mBaseParam;
    }

    private int mGLProgId;
    private int mGLAttribPosition;
    private int mGLUniformTexture;
    private int mGLAttribTextureCoordinate;
    private int mTextureTransformMatrixLocation;

    /**
     * 初始化
     */
    @Override
    public void init(int width, int height, MediaEffectAPI mediaEffectAPI) {
        //检测参数有效性
        if (width <= 0 || height <= 0 || mediaEffectAPI == null) {
            // Invalid input leaves mIsInit as it was, so processData keeps refusing to render.
            return;
        }

        mTextureWidth = width;
        mTextureHeight = height;
        mMediaEffectAPI = mediaEffectAPI;

        //初始化program
        mGLProgId = OpenGlUtils.loadProgram(VERTEX_SHADER, FRAGMENT_SHADER);

        //获取program中变量的引用id
        mGLAttribPosition = GLES20.glGetAttribLocation(mGLProgId, "position");
        mGLUniformTexture = GLES20.glGetUniformLocation(mGLProgId, "inputImageTexture");
        mGLAttribTextureCoordinate = GLES20.glGetAttribLocation(mGLProgId, "inputTextureCoordinate");
        mTextureTransformMatrixLocation = GLES20.glGetUniformLocation(mGLProgId, "textureTransform");

        //创建离屏缓冲对象属性值
        if (mFramebuffers == null && mFramebufferTextures == null) {
            // One framebuffer per texture stream: index 0 serves mTextureId and index 1 serves
            // mTextureId1 in processData.
            mFBOLen = 2;
            mFramebuffers = new int[mFBOLen];
            mFramebufferTextures = new int[mFBOLen];
            OpenGlUtils.createFrameBuffer(mTextureWidth, mTextureHeight, mFramebuffers, mFramebufferTextures, mFBOLen);
        }

        mIsInit = true;

        MediaEffectLog.i("OESTextureTransformFilter", "init textureWidth=" + width + " textureHeight=" + height);
    }

    /**
     * 销毁
     */
    @Override
    public void destroy() {
        GLES20.glDeleteProgram(mGLProgId);

        //销毁离屏缓冲对象
        if (mFBOLen > 0 && mFramebuffers != null && mFramebufferTextures != null) {
            OpenGlUtils.releaseFrameBuffer(mFBOLen, mFramebuffers, mFramebufferTextures);
            // Resetting the count and arrays lets the null check in init create fresh buffers on
            // the next init.
            mFBOLen = 0;
            mFramebuffers = null;
            mFramebufferTextures = null;
        }

        mIsInit = false;
    }

    /**
     * 渲染
     * @param index 输出纹理的索引
     * @param inputTextureId 输入的纹理id
     * @param inputTextureTransform 纹理变换矩阵
     * @return 返回渲染结果的纹理id
     */
    private int internalRender(int index, int inputTextureId, float[] inputTextureTransform) {
        //检测参数有效性
        if (index < 0 || inputTextureId == -1 || inputTextureTransform == null) {
            // Invalid input returns the input id unchanged, so that stream passes through
            // untouched. For example, a frame whose mTextureId1 is -1 keeps -1 and skips the
            // second draw.
            return inputTextureId;
        }

        //绑定离屏缓冲区和纹理
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFramebuffers[index]);
        // The viewport matches the framebuffer texture size, so the full-screen quad fills the
        // whole output.
        GLES20.glViewport(0, 0, mTextureWidth, mTextureHeight);

        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        //使用program
        GLES20.glUseProgram(mGLProgId);
        //传递顶点坐标
        GLES20.glVertexAttribPointer(mGLAttribPosition, 2, GLES20.GL_FLOAT, false, 0, OpenGlUtils.VERTEXCOORD_BUFFER);
        GLES20.glEnableVertexAttribArray(mGLAttribPosition);
        //传递顶点坐标对应的纹理坐标点
        GLES20.glVertexAttribPointer(
                mGLAttribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, OpenGlUtils.TEXTURECOORD_BUFFER);
        GLES20.glEnableVertexAttribArray(mGLAttribTextureCoordinate);
        //传递纹理变化矩阵
        GLES20.glUniformMatrix4fv(mTextureTransformMatrixLocation, 1, false, inputTextureTransform, 0);

        //传递纹理到program中
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, inputTextureId);

        GLES20.glUniform1i(mGLUniformTexture, 0);
        //前三点绘制一个三角形，后三点绘制一个三角形，组成矩形
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        //恢复变量绑定状态
        GLES20.glUseProgram(0);
        // Unbinding the program, attributes, texture and framebuffer leaves default GL state for
        // the next filter in the chain.
        GLES20.glDisableVertexAttribArray(mGLAttribPosition);
        GLES20.glDisableVertexAttribArray(mGLAttribTextureCoordinate);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        // The caller stores this id in place of the input id, so later filters read the
        // framebuffer texture for this index.
        return mFramebufferTextures[index];
    }

    /**
     * 处理音视频数据
     *
     * @param mediaData
     */
    @Override
    public void processData(MediaData mediaData) {
        // Guards against use before init or after destroy, which would otherwise render with
        // released GL objects.
        if (!mIsInit || mediaData == null) {
            MediaEffectLog.e(TAG, "processData param is error mIsInit=" + mIsInit + " mParamIsSet=" + mParamIsSet);
            return;
        }

        OpenGlUtils.checkGlError(TAG + " processData begin");

        //纹理转换
        mediaData.mTextureId = internalRender(0, mediaData.mTextureId, mediaData.mTransform);
        //第二路纹理转换
        mediaData.mTextureId1 = internalRender(1, mediaData.mTextureId1, mediaData.mTransform1);

        // The GL error checks bracket both draws, so an error from either stream is reported here.
        OpenGlUtils.checkGlError(TAG + " processData end");
    }
}
