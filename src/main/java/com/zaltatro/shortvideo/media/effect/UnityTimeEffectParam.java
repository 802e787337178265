/*
 * Holds a list of timed effect entries, each with a start time, an end time and a filter type. The
 * manager builds this list and passes it to the group's updateParam. copyValueFrom replaces the
 * list with node-by-node copies, and toString flattens it for logging.
 */
package com.zaltatro.shortvideo.media.effect;

import java.util.ArrayList;
import java.util.List;

public class UnityTimeEffectParam extends BaseParam {
    /**
     * Package-visible so the manager can append entries directly; it starts out empty.
     */
    List<UnityTimeEffectInternalParam> mUnityTimeEffectInternalParams = new ArrayList<UnityTimeEffectInternalParam>();

    public static class UnityTimeEffectInternalParam {
        public float startTime;
        public float endTime;
        public int filterType;
    }

    /**
     * Replaces this list with fresh copies of the source's nodes, so later edits to the source's
     * nodes do not reach this object. Copying from itself returns first, because the clear below
     * would otherwise empty the source too. A null source leaves the list empty.
     */
    public void copyValueFrom(UnityTimeEffectParam unityTimeEffectParam) {
        if (unityTimeEffectParam == this) {
            return;
        }
        mUnityTimeEffectInternalParams.clear();
        if (null == unityTimeEffectParam) {
            return;
        }
        if (null != unityTimeEffectParam.mUnityTimeEffectInternalParams) {
            for (int i = 0; i < unityTimeEffectParam.mUnityTimeEffectInternalParams.size(); i++) {
                UnityTimeEffectInternalParam node = unityTimeEffectParam.mUnityTimeEffectInternalParams.get(i);
                UnityTimeEffectInternalParam nodeCopy = new UnityTimeEffectInternalParam();
                nodeCopy.startTime = node.startTime;
                nodeCopy.endTime = node.endTime;
                nodeCopy.filterType = node.filterType;
                mUnityTimeEffectInternalParams.add(nodeCopy);
            }
        }
    }

    /**
     * Appends the three fields of every entry in list order; an empty list gives an empty string.
     */
    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        if (null != mUnityTimeEffectInternalParams) {
            for (int i = 0; i < mUnityTimeEffectInternalParams.size(); i++) {
                UnityTimeEffectInternalParam node = mUnityTimeEffectInternalParams.get(i);
                stringBuilder.append(" startTime=" + node.startTime);
                stringBuilder.append(" endTime=" + node.endTime);
                stringBuilder.append(" filterType= " + node.filterType);
            }
        }
        return stringBuilder.toString();
    }

}
