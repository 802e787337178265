/*
 * Three slot arrays that a filter fills by index before they are sent to native code.
 */
package com.zaltatro.shortvideo.media.effect.base;

import java.util.Arrays;

/**
 * 传给native滤镜的参数：最多 MAX_PARAM_LEN 个整数、浮点数和字符串
 */
public class FilterParam {
    public int[] intParams = new int[FilterCommon.MAX_PARAM_LEN];
    public float[] floatParams = new float[FilterCommon.MAX_PARAM_LEN];
    public String[] stringParams = new String[FilterCommon.MAX_PARAM_LEN];

    /**
     * Clears every slot so that values from an earlier fill do not carry over.
     */
    public void reset() {
        Arrays.fill(intParams, 0);
        Arrays.fill(floatParams, 0f);
        Arrays.fill(stringParams, null);
    }
}
