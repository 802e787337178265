/*
 * Same packing as the 2D sticker, jsonPath in string slot 0 and jsonParentPath in slot 1; only the
 * filter type passed to the parent differs.
 */
package com.zaltatro.shortvideo.media.effect;

import com.zaltatro.shortvideo.media.common.MediaData;
import com.zaltatro.shortvideo.media.effect.base.FilterParam;

/**
 * 3D贴纸（类型23）
 */
public class Sticker3DFilter extends NativeEffectFilter {

    public Sticker3DFilter() {
        super(23);
    }

    @Override
    protected BaseParam newParam() {
        return new Sticker3DParam();
    }

    @Override
    protected void copyParam(BaseParam param) {
        ((Sticker3DParam) mBaseParam).copyValueFrom((Sticker3DParam) param);
    }

    @Override
    protected void fillFilterParam(FilterParam filterParam) {
        Sticker3DParam p = (Sticker3DParam) mBaseParam;
        filterParam.stringParams[0] = p.jsonPath;
        filterParam.stringParams[1] = p.jsonParentPath;
    }

    @Override
    protected boolean isEffective(MediaData mediaData) {
        Sticker3DParam p = (Sticker3DParam) mBaseParam;
        // Skips rendering while jsonPath is null or empty.
        return notEmpty(p.jsonPath);
    }
}
