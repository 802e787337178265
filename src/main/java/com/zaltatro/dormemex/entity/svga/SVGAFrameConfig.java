package com.zaltatro.dormemex.entity.svga;

/**
 * @Class SVGAFrameConfig
 *
 *  最小宽高以单位像素为单位的
 *  中心位置都是以比例为单位的
 */
public class SVGAFrameConfig {
    //对应首帧图片中心的值
    public float firstCenterX;
    public float firstCenterY;

    public float centerX;//动态画面中心点位置x以百分比的方式显示
    public float centerY;//动态画面中心点位置y以百分比的方式显示

    /**
     * Unlike minWidth and minHeight below, these hold scale ratios rather than pixels, despite
     * their names.
     */
    public float width;//动态画面中缩放比例 　x方向
    public float height;//动态画面中缩放比例　y方向

    /**
     * 最小宽度（单位为像素）
     */
    public float minWidth;
    /**
     * 最小高度（单位为像素）
     */
    public float minHeight;

}
