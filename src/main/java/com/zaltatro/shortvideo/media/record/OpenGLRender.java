/*
 * Draws a video frame with OpenGL ES 2.0 through an image-input renderer, keeping a split-screen
 * divide renderer and filter settings alongside it. The constructor builds the vertex buffer, and
 * initGL must run on the GL thread before render. On its first call, render allocates three
 * textures sized by setVideoDimension and sizes the divide renderer, then draws the first texture
 * into the viewport size from setViewPort. The setters only record values, and releaseGL destroys
 * both renderers.
 */
package com.zaltatro.shortvideo.media.record;

import android.opengl.GLES20;

import com.zaltatro.shortvideo.media.base.annotations.CalledByNative;
import com.zaltatro.shortvideo.media.filter.ImageInputRender;
import com.zaltatro.shortvideo.media.gles.OpenGlUtils;
import com.zaltatro.shortvideo.media.log.SVLog;
import com.zaltatro.shortvideo.media.record.gles.TextureDivideRender;
import com.zaltatro.common.customWrapper.utils.TextureRotationUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class OpenGLRender
{
    public static String TAG = OpenGLRender.class.getSimpleName();

    private int mInputWidth;
    private int mInputHeight;

    /**
     * filterSwitch only accepts strengths within 0 to 1, while setFilterStrength stores any value
     * it is given.
     */
    private String mFilterStyle = null;				//滤镜样式路径
    private String mCurrentFilterStyle = null;		//前一次使用的滤镜样式路径
    private float mFilterStrength = 1.0f;			//滤镜强度
    private float mCurrentFilterStrength = 1.0f;	//前一次滤镜强度
    private String mFilterStyleSecond = null;		//第二次滤镜路径
    private float mFilterStrengthSecond = 1.0f;		//第二次滤镜强度
    private boolean mNeedFilter = true;				//是否需要开启滤镜
    private boolean mParamIsSet = false;			//滤镜参数是否已设置

    private FloatBuffer mVertexBuffer = null;		//顶点坐标

    private ImageInputRender mImageInputRender = null;//渲染输入图片(纹理)
    private TextureDivideRender mTextureDivideRender = null;//分屏渲染

    private int[] mFilterTextureId;//滤镜后的纹理ID

    private int mPosX;
    private int mPosY;
    private int mOutputWidth;
    private int mOutputHeight;

    public OpenGLRender()
    {
        mTextureDivideRender = new TextureDivideRender();
        mImageInputRender = new ImageInputRender();

        //顶点坐标初始化
        mVertexBuffer = ByteBuffer.allocateDirect(TextureRotationUtil.CUBE.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer) mVertexBuffer.put(TextureRotationUtil.CUBE)).position(0);
    }

    public void setVideoDimension(int width, int height)
    {
        mInputWidth = width;
        mInputHeight = height;
    }
    //初始化
    public void initGL()
    {

        mImageInputRender.init();

        //分屏
        if ((mTextureDivideRender != null))
        {
            if (!mTextureDivideRender.isInitialized())
            {
                mTextureDivideRender.init();
                mTextureDivideRender.setDividePercent(0.5f);
            }
        }

        SVLog.d(TAG, "initGL");
    }

    @CalledByNative
    //释放资源
    public void releaseGL()
    {
        // Both renderers are destroyed and then nulled, so a second call skips them.
        if (mTextureDivideRender != null)
        {
            mTextureDivideRender.destroy();
            mTextureDivideRender = null;
        }
        if(mImageInputRender != null)
        {
        	 mImageInputRender.destroy();
        	 mImageInputRender = null;
        }
        SVLog.d(TAG,"releaseGL");
    }

    //只换滤镜,不换滤镜强度,并且标志滤镜无需滑动
    public void setFilterStyle(final String style)
    {
        mFilterStyle = style;
        // Clearing the second path means a plain style change drops any second filter set by
        // filterSwitch.
        mFilterStyleSecond = null;
    }
    //只设置滤镜强度
    public void setFilterStrength(float strength)
    {
        mFilterStrength = strength;
    }
    //换滤镜、调整其强度、设置滑动值
    public void filterSwitch(final String firstPath, final float firstStrength, final String secondPath, final float secondStrength, final float slideValue)
	{
        // Paths are always replaced, even with null, but each strength and the slide value apply
        // only within 0 to 1. For example, a slideValue of 1.5 leaves the current divide percent
        // unchanged.
        mFilterStyle = firstPath;

		if(firstStrength >= 0.0f && firstStrength <= 1.0f)
		{
			mFilterStrength = firstStrength;
		}

        mFilterStyleSecond = secondPath;

		if(secondStrength >= 0.0f && secondStrength <= 1.0f)
		{
			mFilterStrengthSecond = secondStrength;
		}

        if (mTextureDivideRender != null)
		{
			if(slideValue >= 0.0f && slideValue <= 1.0f)
			{
				mTextureDivideRender.setDividePercent(slideValue);
			}
		}

		mParamIsSet = true;

		SVLog.d(TAG,"filterSwitch"
					+" firstPath="+firstPath
					+" firstStrength="+firstStrength
					+" secondPath="+secondPath
					+" secondStrength="+secondStrength
					+" slideValue="+slideValue);
	}

    public void enableFilter(final boolean enable)
    {
        mNeedFilter = enable;
    }

    @CalledByNative
    public void setEffectEnable(boolean effectEnable)
    {
    }

    @CalledByNative
    public void setEffectType(int effectIndex)
    {
    }

    @CalledByNative
    public void render(byte[] yuvData, int width, int height, int strideWidth, int strideHeight, long pts)
    {
        {
            // A null texture array marks the first frame. Three textures are created from the
            // setVideoDimension size and the divide renderer is sized once, so setVideoDimension
            // must be called before the first render, and later size changes are not applied.
            if (mFilterTextureId == null)
            {
                mFilterTextureId = OpenGlUtils.createTextures(GLES20.GL_TEXTURE_2D, mInputWidth, mInputHeight, 3);
                mTextureDivideRender.onOutputSizeChanged(width, height);
                mTextureDivideRender.initCameraFrameBuffer(mInputWidth, mInputHeight);
            }

            int renderID = mFilterTextureId[0];


            // Uses the output size recorded by setViewPort, so setViewPort must be called before
            // render or the size stays zero.
            mImageInputRender.onDrawFrame(renderID, mOutputWidth, mOutputHeight);
        }
    }

    public void setViewPort(int posX, int posY, int width, int height)
    {
        mPosX = posX;
        mPosY = posY;
        mOutputWidth = width;
        mOutputHeight = height;
    }
}
