/*
 * Plain value holder; copyValueFrom copies all three fields, the path by reference, and leaves
 * this object unchanged when given null.
 */
package com.zaltatro.shortvideo.media.effect;

/**
 * 磨皮美白参数：blur 磨皮强度，white 美白强度（0~1），lookupImagePath 美白用的lookup图
 */
public class BeautyFaceParam extends BaseParam {
    public float blur;
    public float white;
    public String lookupImagePath;

    public void copyValueFrom(BeautyFaceParam other) {
        if (other == null) {
            return;
        }
        blur = other.blur;
        white = other.white;
        lookupImagePath = other.lookupImagePath;
    }

    @Override
    public String toString() {
        return "BeautyFaceParam{" + "blur=" + blur + " white=" + white + " lookupImagePath=" + lookupImagePath + "}";
    }
}
