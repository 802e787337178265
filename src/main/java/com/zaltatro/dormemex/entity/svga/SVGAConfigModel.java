/*
 * Holds one animation's setup: a horizontal-sweep gift item, two base items, the total duration
 * and the directory name of its files.
 */
package com.zaltatro.dormemex.entity.svga;

/**
 * @Class SVGAConfigModel, svga的config配置
 *
 */
public class SVGAConfigModel {
    /**
     * 横刷动画
     */
    public SVGAGiftItem carrom;

    public SVGABaseItem data;

    /**
     * 横刷item配置数据
     */
    public SVGABaseItem carromData;

    /**
     * 动画总时长
     */
    public float duration;

    /**
     * svga所在文件夹目录名
     */
    public String dirPath;

}
