/*
 * Holds the settings for one fragment tab on top of what FragClassifyEntity carries: a view id,
 * name and icon resource ids, label text sizes, a label colour, a bold flag, a theme id, an icon
 * view and a red-point configuration string. The int settings start at Integer.MIN_VALUE, and
 * themeId starts at -1, so a field that was never assigned can be told apart from a real 0. The
 * boolean bold flag starts at true, and the red-point string starts empty rather than null.
 */
package com.zaltatro.collegeshortvideo.module.homepage.entity;

import android.view.View;

/**
 * Tab 标签页数据实体类
 * 继承分类实体类
 */
public class FragTabClassifyEntity extends FragClassifyEntity {

    /**
     * 标签View的ID
     */
    protected int viewId;

    /**
     * 标签Fragment的名字
     */
    protected int fragTabNameResId = Integer.MIN_VALUE;

    /**
     * 标签Fragment的图标
     */
    protected int fragTabIconResId = Integer.MIN_VALUE;

    /**
     * 标签Fragment 文字大小
     */
    public int labelTextSize = Integer.MIN_VALUE;

    /**
     * 标签Fragment 选中时文字大小
     */
    public int labelSelectedTextSize = Integer.MIN_VALUE;

    /**
     * 标签Fragment 文字颜色
     */
    public int labelTextColor = Integer.MIN_VALUE;

    /**
     * 标签Fragment 是否加粗
     */
    public boolean boldStyleEnable = true;

    /**
     * 标签样式主题
     */
    protected int themeId = -1;
    /**
     * icon
     */
    public View icon;
    /**
     * 红点的配置
     */
    protected String redPointConfig = "";

    /**
     * 功能：获取红点配置参数
     */
    public String getRedPointConfig() {
        // Returns "" until setRedPointConfig stores something else, and that includes null.
        return redPointConfig;
    }

    /**
     * 功能：设置红点配置参数
     */
    public void setRedPointConfig(String config) {
        // Stores the value as given, with no null or format check.
        redPointConfig = config;
    }

    public int getViewId() {
        return viewId;
    }

    public void setViewId(int viewId) {
        this.viewId = viewId;
    }

    public int getFragTabNameResId() {
        // Still Integer.MIN_VALUE if no resource id was ever set.
        return fragTabNameResId;
    }

    public void setFragTabNameResId(int fragTabNameResId) {
        this.fragTabNameResId = fragTabNameResId;
    }

    public int getFragTabIconResId() {
        // Still Integer.MIN_VALUE if no icon resource was ever set.
        return fragTabIconResId;
    }

    public void setFragTabIconResId(int fragTabIconResId) {
        this.fragTabIconResId = fragTabIconResId;
    }

    public int getThemeId() {
        // Still -1 if no theme was ever set.
        return themeId;
    }

    public void setThemeId(int themeId) {
        this.themeId = themeId;
    }
}
