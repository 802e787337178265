/*
 * Value holder for lyric drawing settings; copyValueFrom copies all eight fields and ignores a
 * null source.
 */
package com.zaltatro.shortvideo.media.effect;

/**
 * 歌词参数：歌词文件、时间偏移（毫秒），歌词条的大小位置与背景大小
 */
public class LyricParam extends BaseParam {
    public String path;
    /**
     * Sent unchanged into int slot 0; w, h, ox, oy, bgWidth and bgHeight fill slots 1 to 6 in this
     * order.
     */
    public int offsettime;
    public int w;
    public int h;
    public int ox;
    public int oy;
    public int bgWidth;
    public int bgHeight;

    public void copyValueFrom(LyricParam other) {
        if (other == null) {
            return;
        }
        path = other.path;
        offsettime = other.offsettime;
        w = other.w;
        h = other.h;
        ox = other.ox;
        oy = other.oy;
        bgWidth = other.bgWidth;
        bgHeight = other.bgHeight;
    }

    @Override
    public String toString() {
        return "LyricParam{" + "path=" + path + " offsettime=" + offsettime + " w=" + w + " h=" + h + " ox=" + ox + " oy=" + oy + " bgWidth=" + bgWidth + " bgHeight=" + bgHeight + "}";
    }
}
