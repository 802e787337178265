/*
 * Holds two strings; copyValueFrom copies both references and ignores a null source, keeping the
 * current values.
 */
package com.zaltatro.shortvideo.media.effect;

/**
 * 水印参数：水印图片与水印id
 */
public class LogoParam extends BaseParam {
    public String path;
    public String id;

    public void copyValueFrom(LogoParam other) {
        if (other == null) {
            return;
        }
        path = other.path;
        id = other.id;
    }

    @Override
    public String toString() {
        return "LogoParam{" + "path=" + path + " id=" + id + "}";
    }
}
