/*
 * Native effect taking the image path and id as string slots 0 and 1.
 */
package com.zaltatro.shortvideo.media.effect;

import com.zaltatro.shortvideo.media.common.MediaData;
import com.zaltatro.shortvideo.media.effect.base.FilterParam;

/**
 * 水印（类型22）
 */
public class LogoFilter extends NativeEffectFilter {

    public LogoFilter() {
        super(22);
    }

    @Override
    protected BaseParam newParam() {
        return new LogoParam();
    }

    @Override
    protected void copyParam(BaseParam param) {
        ((LogoParam) mBaseParam).copyValueFrom((LogoParam) param);
    }

    @Override
    protected void fillFilterParam(FilterParam filterParam) {
        LogoParam p = (LogoParam) mBaseParam;
        filterParam.stringParams[0] = p.path;
        filterParam.stringParams[1] = p.id;
    }

    @Override
    protected boolean isEffective(MediaData mediaData) {
        LogoParam p = (LogoParam) mBaseParam;
        // Only the path decides whether to render; a null or empty path skips the frame whatever
        // the id holds.
        return notEmpty(p.path);
    }
}
