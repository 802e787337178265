/*
 * Base for GPU filters that run on MediaData frames. A subclass sets mFilterType in its
 * constructor, creates native resources through the MediaEffectAPI in init and sets mIsInit. It
 * then handles frames in processData and releases them in destroy. Here init, updateParam and
 * processData do nothing, getParam returns null, and destroy only clears the init flag.
 */
package com.zaltatro.shortvideo.media.effect;

import com.zaltatro.shortvideo.media.common.MediaData;
import com.zaltatro.shortvideo.media.effect.base.FilterInitParam;
import com.zaltatro.shortvideo.media.effect.base.FilterParam;
import com.zaltatro.shortvideo.media.effect.base.MediaEffectAPI;
import com.zaltatro.shortvideo.media.effect.base.RenderParam;
import com.zaltatro.shortvideo.media.effect.base.TextureData;

public class BaseFilter
{
    protected MediaEffectAPI mMediaEffectAPI;

    protected boolean mIsInit = false;
    protected BaseParam mBaseParam = null;
    /**
     * Key under which FilterGroup stores this filter; it stays -1 until a subclass constructor
     * sets it.
     */
    protected int mFilterType = -1;

    protected int[] mFramebuffers = null;
    protected int[] mFramebufferTextures = null;
    protected int mFBOLen = -1;

    protected boolean mParamIsSet = false;

    protected int mTextureWidth = -1;
    protected int mTextureHeight = -1;

    protected FilterInitParam mFilterInitParam = new FilterInitParam();
    protected FilterParam mFilterParam = new FilterParam();
    protected RenderParam mRenderParam = new RenderParam();

    /**
     * Two input slots are filled by the constructor, so subclasses can write their fields without
     * null checks; NV21ToTextureFilter passes a count of 1 and uses only slot 0.
     */
    protected TextureData[] mTextureDataInput = new TextureData[2];
    protected TextureData mTextureDataOutput = new TextureData();

    public BaseFilter()
    {
        TextureData textureDataInput0 = new TextureData();
        TextureData textureDataInput1 = new TextureData();
        mTextureDataInput[0] = textureDataInput0;
        mTextureDataInput[1] = textureDataInput1;
    }

    /**
     * Groups call this only while getIsInit is false, passing the shared API, so an override must
     * set mIsInit on success.
     */
    public void init(int textureWidth, int textureHeight, MediaEffectAPI mediaEffectAPI)
    {

    }

    public void destroy()
    {
        mIsInit = false;
    }

    public int getFilterType()
    {
        return mFilterType;
    }

    public boolean getIsInit()
    {
        return mIsInit;
    }

    public void updateParam(BaseParam baseParam)
    {

    }

    /**
     * Returns null unless overridden; FilterGroup.getParam hands that null back to its caller.
     */
    public BaseParam getParam()
    {
        BaseParam baseParam = null;
        return baseParam;
    }

    public void processData(MediaData mediaData)
    {

    }
}
