/*
 * Applies one native effect per frame, chosen by the frame timestamp from a list of time ranges,
 * and renders it into a texture this filter owns. init allocates that output texture and
 * updateParam copies in the range list. processData maps the time to an effect type, creates that
 * type's native filter on first use and, on success, points the frame at the result. Native
 * filters are cached per type until destroy releases them along with the output texture.
 */
package com.zaltatro.shortvideo.media.effect;

import android.util.SparseIntArray;

import com.zaltatro.shortvideo.media.common.MediaData;
import com.zaltatro.shortvideo.media.effect.base.MediaEffectAPI;
import com.zaltatro.shortvideo.media.effect.log.MediaEffectLog;
import com.zaltatro.shortvideo.media.gles.OpenGlUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 时间特效（类型102）：按时间段套用不同的native特效（灵魂出窍、抖动等）。
 * 起止时间都为-1的一段表示全程生效
 */
public class UnityTimeEffectFilter extends BaseFilter {

    private final String TAG = UnityTimeEffectFilter.class.getSimpleName();

    /** 特效类型 -> native滤镜id，用到时才创建 */
    private final SparseIntArray mFilterIds = new SparseIntArray();

    public UnityTimeEffectFilter() {
        mFilterType = 102;
        mBaseParam = new UnityTimeEffectParam();
    }

    @Override
    public void init(int textureWidth, int textureHeight, MediaEffectAPI mediaEffectAPI) {
        // On a bad size or a null API, mIsInit stays false, so every later processData call logs
        // and returns.
        if (textureWidth <= 0 || textureHeight <= 0 || mediaEffectAPI == null) {
            return;
        }
        mTextureWidth = textureWidth;
        mTextureHeight = textureHeight;
        mMediaEffectAPI = mediaEffectAPI;
        mFilterInitParam.nTextureWidth = textureWidth;
        mFilterInitParam.nTextureHeight = textureHeight;
        // One RGBA texture at the input size receives every render result, whichever effect type
        // is active.
        mTextureDataOutput.textureID = OpenGlUtils.createTexture(android.opengl.GLES20.GL_TEXTURE_2D,
                textureWidth, textureHeight);
        mIsInit = true;
        MediaEffectLog.i(TAG, "init textureWidth=" + textureWidth + " textureHeight=" + textureHeight);
    }

    @Override
    public void destroy() {
        // If the API was never set, the cached ids are cleared without any native destroy.
        if (mMediaEffectAPI != null) {
            for (int i = 0; i < mFilterIds.size(); i++) {
                mMediaEffectAPI.destroyFilter(mFilterIds.valueAt(i));
            }
        }
        mFilterIds.clear();
        if (mTextureDataOutput.textureID != -1) {
            OpenGlUtils.deleteTexture(mTextureDataOutput.textureID);
            // Resetting to -1 makes a second destroy skip the delete.
            mTextureDataOutput.textureID = -1;
        }
        mIsInit = false;
    }

    @Override
    public void updateParam(BaseParam baseParam) {
        // Null is ignored; otherwise values are copied into the filter's own param, so later edits
        // to the caller's object have no effect until the next updateParam.
        if (baseParam == null) {
            return;
        }
        ((UnityTimeEffectParam) mBaseParam).copyValueFrom((UnityTimeEffectParam) baseParam);
        mParamIsSet = true;
    }

    @Override
    public BaseParam getParam() {
        return mBaseParam;
    }

    /**
     * 当前时间生效的特效类型；没有时为-1
     */
    int activeType(float timeS) {
        List<UnityTimeEffectParam.UnityTimeEffectInternalParam> list =
                new ArrayList<UnityTimeEffectParam.UnityTimeEffectInternalParam>(
                        ((UnityTimeEffectParam) mBaseParam).mUnityTimeEffectInternalParams);
        for (UnityTimeEffectParam.UnityTimeEffectInternalParam node : list) {
            boolean always = node.startTime < 0 && node.endTime < 0;
            // The first matching node wins, and a node with both times negative matches any time;
            // other ranges are half-open, so for [2, 5) a time of 5.0 s does not match.
            if (always || (timeS >= node.startTime && timeS < node.endTime)) {
                return node.filterType;
            }
        }
        return -1;
    }

    private int filterIdFor(int type) {
        // 0 serves both as the missing-key default and as the createFilter failure value, so a
        // failed type is not cached and is retried on the next frame.
        int id = mFilterIds.get(type, 0);
        if (id == 0) {
            id = mMediaEffectAPI.createFilter(type, mFilterInitParam);
            if (id != 0) {
                mFilterIds.put(type, id);
            }
        }
        return id;
    }

    @Override
    public void processData(MediaData mediaData) {
        if (!mIsInit || mediaData == null) {
            MediaEffectLog.e(TAG, "processData param is error mIsInit=" + mIsInit + " mParamIsSet=" + mParamIsSet);
            return;
        }
        if (!mParamIsSet) {
            return;
        }
        // Milliseconds become seconds; for example, 2500 ms gives 2.5 s.
        int type = activeType(mediaData.mTimestampMs / 1000f);
        if (type < 0) {
            return;
        }
        int filterId = filterIdFor(type);
        if (filterId == 0) {
            return;
        }
        mTextureDataInput[0].textureID = mediaData.mTextureId;
        mRenderParam.pts = mediaData.mTimestampMs;
        int ret = mMediaEffectAPI.renderFilter(filterId, mTextureDataInput, 1, mTextureDataOutput, mRenderParam);
        if (ret != 0) {
            MediaEffectLog.e(TAG, "renderFilter error type=" + type + " result=" + ret);
        } else {
            // The frame points at the output texture only on success; on error it keeps its input
            // texture.
            mediaData.mTextureId = mTextureDataOutput.textureID;
        }
    }
}
