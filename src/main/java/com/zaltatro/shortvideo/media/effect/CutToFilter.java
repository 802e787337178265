/*
 * Native effect with two inputs that, per frame, finds the first transition span containing the
 * frame time and sends that span's type and bounds to the native filter only when the chosen span
 * changes.
 */
package com.zaltatro.shortvideo.media.effect;

import com.zaltatro.shortvideo.media.common.MediaData;
import com.zaltatro.shortvideo.media.effect.base.FilterParam;

/**
 * 转场（类型17）：当前时间落在某段转场内时，用前后两路画面渲染该转场
 */
public class CutToFilter extends NativeEffectFilter {

    /**
     * Compared by reference; copyParam sets it to null, so the first frame inside a span after new
     * parameters always triggers a resend.
     */
    private CutToParam.CutToInternalParam mActive;

    public CutToFilter() {
        super(17);
        mInputCount = 2;
    }

    @Override
    protected BaseParam newParam() {
        return new CutToParam();
    }

    @Override
    protected void copyParam(BaseParam param) {
        ((CutToParam) mBaseParam).copyValueFrom((CutToParam) param);
        mActive = null;
    }

    @Override
    protected void fillFilterParam(FilterParam filterParam) {
        if (mActive != null) {
            filterParam.intParams[0] = mActive.filterType;
            filterParam.floatParams[0] = mActive.startTime;
            filterParam.floatParams[1] = mActive.endTime;
        }
    }

    @Override
    protected boolean isEffective(MediaData mediaData) {
        // Converts to seconds to match the spans; 2500 ms gives 2.5, which lies in [2.0, 3.0) but
        // not in [3.0, 4.0), since each end bound is exclusive.
        float timeS = mediaData.mTimestampMs / 1000f;
        CutToParam.CutToInternalParam found = null;
        for (CutToParam.CutToInternalParam node : ((CutToParam) mBaseParam).mCutToInternalParams) {
            if (timeS >= node.startTime && timeS < node.endTime) {
                found = node;
                break;
            }
        }
        if (found == null) {
            mActive = null;
            return false;
        }
        if (found != mActive) {
            mActive = found;
            pushParam();
        }
        // Even inside a span, rendering needs the second input texture.
        return mediaData.mTextureId1 != -1;
    }
}
