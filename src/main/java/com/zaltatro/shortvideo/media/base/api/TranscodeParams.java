package com.zaltatro.shortvideo.media.base.api;

/**
 * 转码参数：截取范围，以及把画面缩放到 target 尺寸后放进 total 大小画布的 (targetX, targetY) 处
 */
public class TranscodeParams {
    /** 起始位置，毫秒；小于0表示从头开始 */
    public long startTimeMS = -1;
    /** 截取时长，秒；不大于0表示到结尾 */
    public double durationS = -1;
    public int targetWidth;
    public int targetHeight;
    public int targetX;
    public int targetY;
    public int totalWidth;
    public int totalHeight;
    /** 画布空白处的颜色，ffmpeg pad 滤镜的颜色写法，如 "black" */
    public String backgroundColor = "black";
}
