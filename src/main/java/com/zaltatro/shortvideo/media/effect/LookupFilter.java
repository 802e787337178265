/*
 * Native effect sending the two paths as string slots 0 and 1, and the two strengths plus the
 * split position as float slots 0 to 2.
 */
package com.zaltatro.shortvideo.media.effect;

import com.zaltatro.shortvideo.media.common.MediaData;
import com.zaltatro.shortvideo.media.effect.base.FilterParam;

/**
 * lookup图滤镜（类型18），支持两张滤镜按 slideValue 分界显示
 */
public class LookupFilter extends NativeEffectFilter {

    public LookupFilter() {
        super(18);
    }

    @Override
    protected BaseParam newParam() {
        return new LookupParam();
    }

    @Override
    protected void copyParam(BaseParam param) {
        ((LookupParam) mBaseParam).copyValueFrom((LookupParam) param);
    }

    @Override
    protected void fillFilterParam(FilterParam filterParam) {
        LookupParam p = (LookupParam) mBaseParam;
        filterParam.stringParams[0] = p.path;
        filterParam.stringParams[1] = p.path1;
        filterParam.floatParams[0] = p.range;
        filterParam.floatParams[1] = p.range1;
        filterParam.floatParams[2] = p.slideValue;
    }

    @Override
    protected boolean isEffective(MediaData mediaData) {
        LookupParam p = (LookupParam) mBaseParam;
        // Renders when either path is non-empty, so with path set and path1 null the frame still
        // renders; zero strengths do not skip it.
        return notEmpty(p.path) || notEmpty(p.path1);
    }
}
