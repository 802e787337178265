/*
 * Value holder for the two-lookup blend; copyValueFrom copies all five fields and ignores a null
 * source.
 */
package com.zaltatro.shortvideo.media.effect;

/**
 * 滤镜（lookup图）参数：左右两张滤镜及强度，slideValue 为两者分界位置（0~1），用于滑动切换
 */
public class LookupParam extends BaseParam {
    public String path;
    public float range;
    public String path1;
    public float range1;
    /**
     * No range check is made here; fillFilterParam passes values outside 0 to 1 as given.
     */
    public float slideValue;

    public void copyValueFrom(LookupParam other) {
        if (other == null) {
            return;
        }
        path = other.path;
        range = other.range;
        path1 = other.path1;
        range1 = other.range1;
        slideValue = other.slideValue;
    }

    @Override
    public String toString() {
        return "LookupParam{" + "path=" + path + " range=" + range + " path1=" + path1 + " range1=" + range1 + " slideValue=" + slideValue + "}";
    }
}
