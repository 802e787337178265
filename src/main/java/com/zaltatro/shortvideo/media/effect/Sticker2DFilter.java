/*
 * Native effect taking the description path and its folder as string slots 0 and 1.
 */
package com.zaltatro.shortvideo.media.effect;

import com.zaltatro.shortvideo.media.common.MediaData;
import com.zaltatro.shortvideo.media.effect.base.FilterParam;

/**
 * 2D贴纸（类型21）
 */
public class Sticker2DFilter extends NativeEffectFilter {

    public Sticker2DFilter() {
        super(21);
    }

    @Override
    protected BaseParam newParam() {
        return new Sticker2DParam();
    }

    @Override
    protected void copyParam(BaseParam param) {
        ((Sticker2DParam) mBaseParam).copyValueFrom((Sticker2DParam) param);
    }

    @Override
    protected void fillFilterParam(FilterParam filterParam) {
        Sticker2DParam p = (Sticker2DParam) mBaseParam;
        filterParam.stringParams[0] = p.jsonPath;
        filterParam.stringParams[1] = p.jsonParentPath;
    }

    @Override
    protected boolean isEffective(MediaData mediaData) {
        Sticker2DParam p = (Sticker2DParam) mBaseParam;
        // A null or empty description path skips rendering, so clearing jsonPath takes the sticker
        // out of the output without destroying the native filter.
        return notEmpty(p.jsonPath);
    }
}
