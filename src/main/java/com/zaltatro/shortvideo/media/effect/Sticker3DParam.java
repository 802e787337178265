/*
 * Inherits both fields and copyValueFrom from Sticker2DParam; only toString differs.
 */
package com.zaltatro.shortvideo.media.effect;

/**
 * 3D贴纸参数：与2D贴纸相同，素材描述json及其所在目录；null表示去掉贴纸
 */
public class Sticker3DParam extends Sticker2DParam {

    @Override
    public String toString() {
        return "Sticker3DParam{" + "jsonPath=" + jsonPath + " jsonParentPath=" + jsonParentPath + "}";
    }
}
