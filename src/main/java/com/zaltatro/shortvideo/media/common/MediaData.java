/*
 * Carries one video frame through the effect filters. Input side: up to two textures with their
 * 4x4 transforms, a timestamp and a YUV buffer. Output side: NV21 and RGBA arrays, sizes and face
 * results. Filters read and overwrite these fields in place. Texture ids start at -1 and
 * references at null.
 */
package com.zaltatro.shortvideo.media.common;

import com.zaltatro.shortvideo.media.effect.FaceDetectResult;

import java.nio.ByteBuffer;

public class MediaData
{
    //输入数据
    public int mTextureId = -1;
    public int mTextureId1 = -1;
    public int mOutputTexture = -1;

    public float[] mTransform = new float[16];
    public float[] mTransform1 = new float[16];

    public long mTimestampMs = 0;

    public ByteBuffer mInputYuvBuffer = null;

    //输出数据
    public byte[] mOutputNV21Array = null;
    public byte[] mOutputRgbaArray = null;
    public int mWidth = 0;
    public int mHeight = 0;

    public int mStrideWidth = 0;
    public int mStrideHeight = 0;
    public int mWidth1 = 0;
    public int mHeight1 = 0;

    /**
     * Filled alongside mCurrentFaceCount, which gives how many entries of this array are current.
     */
    public FaceDetectResult[] mFaceDetectResult = null;
    public int mCurrentFaceCount = 0;

    public MediaData()
    {
    }
}
