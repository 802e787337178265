/*
 * Template for filters rendered through MediaEffectAPI: subclasses supply the parameter object,
 * how to copy into it, how to pack it into FilterParam and when a frame needs rendering.
 * Parameters may arrive before or after init, because updateParam records them and init resends
 * them once the native filter exists. Each processed frame passes mTextureId and mTextureId1 as
 * inputs and, on success, replaces mTextureId with this filter's output texture, so the next
 * filter in the chain reads the result.
 */
package com.zaltatro.shortvideo.media.effect;

import com.zaltatro.shortvideo.media.common.MediaData;
import com.zaltatro.shortvideo.media.effect.base.FilterParam;
import com.zaltatro.shortvideo.media.effect.base.MediaEffectAPI;
import com.zaltatro.shortvideo.media.effect.log.MediaEffectLog;
import com.zaltatro.shortvideo.media.gles.OpenGlUtils;

/**
 * 由native特效库渲染的滤镜：init 时创建native滤镜和输出纹理，参数变化时下发，
 * 每帧把 mediaData.mTextureId 渲染到输出纹理并替换之。参数未设置或不生效时原样跳过
 */
abstract class NativeEffectFilter extends BaseFilter {

    protected final String TAG = getClass().getSimpleName();
    /**
     * Zero means no native filter; pushParam and processData both skip their work until
     * createFilter has returned a nonzero id.
     */
    protected int mFilterId = 0;
    /** 渲染时使用的输入路数：1 只用 mTextureId，2 同时用 mTextureId1 */
    protected int mInputCount = 1;

    protected NativeEffectFilter(int filterType) {
        mFilterType = filterType;
        // The subclass newParam runs here, before the subclass constructor body, so it must not
        // rely on subclass fields.
        mBaseParam = newParam();
    }

    protected abstract BaseParam newParam();

    /**
     * 把外部参数复制到 mBaseParam
     */
    protected abstract void copyParam(BaseParam param);

    /**
     * 用 mBaseParam 填写下发给native的参数
     */
    protected abstract void fillFilterParam(FilterParam filterParam);

    /**
     * 当前参数下是否需要渲染
     */
    protected abstract boolean isEffective(MediaData mediaData);

    @Override
    public void init(int textureWidth, int textureHeight, MediaEffectAPI mediaEffectAPI) {
        if (textureWidth <= 0 || textureHeight <= 0 || mediaEffectAPI == null) {
            return;
        }
        mTextureWidth = textureWidth;
        mTextureHeight = textureHeight;
        mMediaEffectAPI = mediaEffectAPI;
        mFilterInitParam.nTextureWidth = textureWidth;
        mFilterInitParam.nTextureHeight = textureHeight;
        mFilterId = mMediaEffectAPI.createFilter(mFilterType, mFilterInitParam);
        mTextureDataOutput.textureID = OpenGlUtils.createTexture(android.opengl.GLES20.GL_TEXTURE_2D,
                textureWidth, textureHeight);
        mIsInit = true;
        // Parameters set before init could not be sent then, so they are pushed now.
        if (mParamIsSet) {
            pushParam();
        }
        MediaEffectLog.i(TAG, "init textureWidth=" + textureWidth + " textureHeight=" + textureHeight
                + " filterId=" + mFilterId);
    }

    @Override
    public void destroy() {
        if (mFilterId != 0 && mMediaEffectAPI != null) {
            mMediaEffectAPI.destroyFilter(mFilterId);
        }
        mFilterId = 0;
        // Setting -1 after the delete makes a second destroy skip it.
        if (mTextureDataOutput.textureID != -1) {
            OpenGlUtils.deleteTexture(mTextureDataOutput.textureID);
            mTextureDataOutput.textureID = -1;
        }
        mIsInit = false;
    }

    @Override
    public void updateParam(BaseParam baseParam) {
        if (baseParam == null) {
            return;
        }
        copyParam(baseParam);
        mParamIsSet = true;
        pushParam();
    }

    @Override
    public BaseParam getParam() {
        return mBaseParam;
    }

    protected void pushParam() {
        // Called from updateParam, init and CutToFilter; before init it does nothing and relies on
        // init to resend.
        if (mIsInit && mFilterId != 0) {
            mFilterParam.reset();
            fillFilterParam(mFilterParam);
            int ret = mMediaEffectAPI.setFilterParam(mFilterId, mFilterParam);
            if (ret != 0) {
                MediaEffectLog.e(TAG, "setFilterParam error filterId=" + mFilterId + " result=" + ret);
            }
        }
    }

    @Override
    public void processData(MediaData mediaData) {
        if (!mIsInit || mediaData == null) {
            MediaEffectLog.e(TAG, "processData param is error mIsInit=" + mIsInit + " mParamIsSet=" + mParamIsSet);
            return;
        }
        if (!mParamIsSet || mFilterId == 0 || !isEffective(mediaData)) {
            return;
        }
        mTextureDataInput[0].textureID = mediaData.mTextureId;
        // Both input slots are always filled; mInputCount tells renderFilter how many of them to
        // use.
        mTextureDataInput[1].textureID = mediaData.mTextureId1;
        mRenderParam.pts = mediaData.mTimestampMs;
        int ret = mMediaEffectAPI.renderFilter(mFilterId, mTextureDataInput, mInputCount,
                mTextureDataOutput, mRenderParam);
        if (ret != 0) {
            MediaEffectLog.e(TAG, "renderFilter error filterId=" + mFilterId + " result=" + ret);
        } else {
            // On failure mTextureId keeps its value, so the frame passes on unfiltered.
            mediaData.mTextureId = mTextureDataOutput.textureID;
        }
    }

    static boolean notEmpty(String s) {
        return s != null && s.length() > 0;
    }
}
