/*
 * Holds one strength; copyValueFrom copies it and does nothing when given null.
 */
package com.zaltatro.shortvideo.media.effect;

/**
 * 大眼参数：range 强度（0~1）
 */
public class BigEyeParam extends BaseParam {
    public float range;

    public void copyValueFrom(BigEyeParam other) {
        if (other == null) {
            return;
        }
        range = other.range;
    }

    @Override
    public String toString() {
        return "BigEyeParam{" + "range=" + range + "}";
    }
}
