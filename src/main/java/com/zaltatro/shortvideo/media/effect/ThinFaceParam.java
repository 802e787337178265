/*
 * A single-float parameter for face slimming, copied field by field between instances.
 */
package com.zaltatro.shortvideo.media.effect;

/**
 * 瘦脸参数：range 强度（0~1）
 */
public class ThinFaceParam extends BaseParam {
    public float range;

    public void copyValueFrom(ThinFaceParam other) {
        // A null source leaves range as it was.
        if (other == null) {
            return;
        }
        range = other.range;
    }

    @Override
    public String toString() {
        return "ThinFaceParam{" + "range=" + range + "}";
    }
}
