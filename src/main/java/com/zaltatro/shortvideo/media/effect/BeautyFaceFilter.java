/*
 * Native effect driven by two strengths and a lookup image path, sent as float slots 0 and 1 and
 * string slot 0.
 */
package com.zaltatro.shortvideo.media.effect;

import com.zaltatro.shortvideo.media.common.MediaData;
import com.zaltatro.shortvideo.media.effect.base.FilterParam;

/**
 * 磨皮美白（类型14）
 */
public class BeautyFaceFilter extends NativeEffectFilter {

    public BeautyFaceFilter() {
        super(14);
    }

    @Override
    protected BaseParam newParam() {
        return new BeautyFaceParam();
    }

    @Override
    protected void copyParam(BaseParam param) {
        ((BeautyFaceParam) mBaseParam).copyValueFrom((BeautyFaceParam) param);
    }

    @Override
    protected void fillFilterParam(FilterParam filterParam) {
        BeautyFaceParam p = (BeautyFaceParam) mBaseParam;
        filterParam.floatParams[0] = p.blur;
        filterParam.floatParams[1] = p.white;
        filterParam.stringParams[0] = p.lookupImagePath;
    }

    @Override
    protected boolean isEffective(MediaData mediaData) {
        BeautyFaceParam p = (BeautyFaceParam) mBaseParam;
        // Both strengths at zero or below skip the frame even when a lookup path is set; blur 0
        // with white 0.3 still renders.
        return p.blur > 0 || p.white > 0;
    }
}
