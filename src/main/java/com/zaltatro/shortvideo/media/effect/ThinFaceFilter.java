/*
 * Face-slimming effect on the native filter base with type 20: it keeps a ThinFaceParam, writes
 * its range into the first float slot of the native parameters, and reports itself effective only
 * while range is positive and the frame has at least one face.
 */
package com.zaltatro.shortvideo.media.effect;

import com.zaltatro.shortvideo.media.common.MediaData;
import com.zaltatro.shortvideo.media.effect.base.FilterParam;

/**
 * 瘦脸（类型20）
 */
public class ThinFaceFilter extends NativeEffectFilter {

    public ThinFaceFilter() {
        super(20);
    }

    @Override
    protected BaseParam newParam() {
        return new ThinFaceParam();
    }

    @Override
    protected void copyParam(BaseParam param) {
        ((ThinFaceParam) mBaseParam).copyValueFrom((ThinFaceParam) param);
    }

    @Override
    protected void fillFilterParam(FilterParam filterParam) {
        ThinFaceParam p = (ThinFaceParam) mBaseParam;
        filterParam.floatParams[0] = p.range;
    }

    @Override
    protected boolean isEffective(MediaData mediaData) {
        ThinFaceParam p = (ThinFaceParam) mBaseParam;
        return p.range > 0 && mediaData.mCurrentFaceCount > 0;
    }
}
