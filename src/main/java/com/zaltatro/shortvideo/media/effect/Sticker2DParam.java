/*
 * Two path strings; copyValueFrom copies both references, so a null jsonPath in the source clears
 * this one, while a null source changes nothing.
 */
package com.zaltatro.shortvideo.media.effect;

/**
 * 2D贴纸参数：素材描述json及其所在目录；null表示去掉贴纸
 */
public class Sticker2DParam extends BaseParam {
    public String jsonPath;
    public String jsonParentPath;

    public void copyValueFrom(Sticker2DParam other) {
        if (other == null) {
            return;
        }
        jsonPath = other.jsonPath;
        jsonParentPath = other.jsonParentPath;
    }

    @Override
    public String toString() {
        return "Sticker2DParam{" + "jsonPath=" + jsonPath + " jsonParentPath=" + jsonParentPath + "}";
    }
}
