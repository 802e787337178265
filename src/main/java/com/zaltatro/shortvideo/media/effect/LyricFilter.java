/*
 * Native effect sending the lyric file path in string slot 0 and seven integers, offset, bar size,
 * bar position and background size, in int slots 0 to 6.
 */
package com.zaltatro.shortvideo.media.effect;

import com.zaltatro.shortvideo.media.common.MediaData;
import com.zaltatro.shortvideo.media.effect.base.FilterParam;

/**
 * 歌词（类型8）：按时间把歌词画在画面上
 */
public class LyricFilter extends NativeEffectFilter {

    public LyricFilter() {
        super(8);
    }

    @Override
    protected BaseParam newParam() {
        return new LyricParam();
    }

    @Override
    protected void copyParam(BaseParam param) {
        ((LyricParam) mBaseParam).copyValueFrom((LyricParam) param);
    }

    @Override
    protected void fillFilterParam(FilterParam filterParam) {
        LyricParam p = (LyricParam) mBaseParam;
        filterParam.stringParams[0] = p.path;
        // The slot order is positional: slot 0 is the offset, and slots 1 to 6 follow the field
        // order of LyricParam.
        filterParam.intParams[0] = p.offsettime;
        filterParam.intParams[1] = p.w;
        filterParam.intParams[2] = p.h;
        filterParam.intParams[3] = p.ox;
        filterParam.intParams[4] = p.oy;
        filterParam.intParams[5] = p.bgWidth;
        filterParam.intParams[6] = p.bgHeight;
    }

    @Override
    protected boolean isEffective(MediaData mediaData) {
        LyricParam p = (LyricParam) mBaseParam;
        // Only the path gates rendering; zero sizes or positions still render.
        return notEmpty(p.path);
    }
}
