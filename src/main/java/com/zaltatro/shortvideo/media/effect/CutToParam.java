/*
 * List of transition spans, each with start and end time and a type; copyValueFrom replaces the
 * list with newly built nodes, so later edits to the source's nodes do not reach this copy.
 */
package com.zaltatro.shortvideo.media.effect;

import java.util.ArrayList;
import java.util.List;

/**
 * 转场参数：每段转场的起止时间（秒）与转场类型
 */
public class CutToParam extends BaseParam {
    List<CutToInternalParam> mCutToInternalParams = new ArrayList<CutToInternalParam>();

    public static class CutToInternalParam {
        public float startTime;
        public float endTime;
        public int filterType;
    }

    public void copyValueFrom(CutToParam other) {
        // Copying onto itself returns early, because clearing first would empty the very list
        // being read.
        if (other == this) {
            return;
        }
        mCutToInternalParams.clear();
        // A null source or null source list leaves this list empty rather than unchanged, unlike
        // the other param classes.
        if (other == null || other.mCutToInternalParams == null) {
            return;
        }
        for (CutToInternalParam node : other.mCutToInternalParams) {
            CutToInternalParam copy = new CutToInternalParam();
            copy.startTime = node.startTime;
            copy.endTime = node.endTime;
            copy.filterType = node.filterType;
            mCutToInternalParams.add(copy);
        }
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        for (CutToInternalParam node : mCutToInternalParams) {
            builder.append(" startTime=").append(node.startTime);
            builder.append(" endTime=").append(node.endTime);
            builder.append(" filterType=").append(node.filterType);
        }
        return builder.toString();
    }
}
