/*
 * Native effect driven by a single strength, sent in float slot 0.
 */
package com.zaltatro.shortvideo.media.effect;

import com.zaltatro.shortvideo.media.common.MediaData;
import com.zaltatro.shortvideo.media.effect.base.FilterParam;

/**
 * 大眼（类型19）
 */
public class BigEyeFilter extends NativeEffectFilter {

    public BigEyeFilter() {
        super(19);
    }

    @Override
    protected BaseParam newParam() {
        return new BigEyeParam();
    }

    @Override
    protected void copyParam(BaseParam param) {
        ((BigEyeParam) mBaseParam).copyValueFrom((BigEyeParam) param);
    }

    @Override
    protected void fillFilterParam(FilterParam filterParam) {
        BigEyeParam p = (BigEyeParam) mBaseParam;
        filterParam.floatParams[0] = p.range;
    }

    @Override
    protected boolean isEffective(MediaData mediaData) {
        BigEyeParam p = (BigEyeParam) mBaseParam;
        // Needs both a positive strength and at least one face counted in the frame's MediaData;
        // with no face the frame passes through unchanged.
        return p.range > 0 && mediaData.mCurrentFaceCount > 0;
    }
}
