package com.zaltatro.fanxing.shortvideo.controller.impl;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.shortvideo.controller.ProgressController;
import com.zaltatro.fanxing.shortvideo.controller.entity.FilterItem;
import com.zaltatro.fanxing.shortvideo.controller.media.FilePaths;
import com.zaltatro.fanxing.shortvideo.controller.util.SenseResourceLoader;
import com.zaltatro.shortvideo.common.helper.PrefsStore;

public class BeautyFilterProvider implements ProgressController {

    /**
     * The array order defines the index saved by setSelectedIndex. Index 0 means "none": zero ids and
     * an empty path, which copyFilterResources skips.
     */
    public FilterItem[] filters = new FilterItem[]{
            new FilterItem(0, 0, "无", ""),
            new FilterItem(R.drawable.vr, R.raw.l, "可爱", resolveFilterPath("filter_lovely_lookup.png")),
            new FilterItem(R.drawable.vm, R.raw.f, "明媚", resolveFilterPath("filter_bright_lookup.png")),
            new FilterItem(R.drawable.vn, R.raw.g, "樱桃", resolveFilterPath("filter_cherry_lookup.png")),
            new FilterItem(R.drawable.vq, R.raw.k, "花语", resolveFilterPath("filter_flower_lookup.png")),
            new FilterItem(R.drawable.vu, R.raw.o, "清纯", resolveFilterPath("filter_pure_lookup.png")),
            new FilterItem(R.drawable.vv, R.raw.p, "甜蜜", resolveFilterPath("filter_sweet_lookup.png")),
            new FilterItem(R.drawable.vo, R.raw.h, "可口", resolveFilterPath("filter_delicious_lookup.png")),
            new FilterItem(R.drawable.vp, R.raw.j, "胶片", resolveFilterPath("filter_film_lookup.png")),
            new FilterItem(R.drawable.vs, R.raw.m, "老电影", resolveFilterPath("filter_old_movies_lookup.png")),
            new FilterItem(R.drawable.vt, R.raw.n, "旧时光", resolveFilterPath("filter_old_time_lookup.png"))
    };

    private int selectedIndex;

    public BeautyFilterProvider()
    {
        // Copying starts here asynchronously, so a filter file may not exist yet when first used.
        SenseResourceLoader.copyFilterResources(filters);
    }

    /**
     * For example, "filter_lovely_lookup.png" resolves to filterDir + "filter_lovely_lookup.png".
     */
    private String resolveFilterPath(String name) {
        return String.format("%s%s", FilePaths.filterDir, name);
    }

    /**
     * 获取当前选中项的索引
     */
    @Override
    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * 设置当前选中项的索引
     */
    @Override
    public void setSelectedIndex(int index) {
        // Stored under "RECORD_BEAUTY_INDEX" without a range check. An index outside
        // 0..filters.length-1 makes the index getters throw.
        selectedIndex = index;
        PrefsStore.putInt("RECORD_BEAUTY_INDEX", selectedIndex);
    }

    /**
     * 根据索引获取显示名
     *
     * @param index 索引
     * @return 对应的名字
     */
    @Override
    public String getName(int index) {
        return filters[index].name;
    }

    /**
     * 获取控制项个数
     *
     * @return 控制项的数量
     */
    @Override
    public int getCount() {
        return filters.length;
    }

    /**
     * 根据索引获取图标
     *
     * @param index 索引
     * @return 内置图标资源id
     */
    @Override
    public int getIconRes(int index) {
        // Returns the icon drawable id; 0 for the "none" entry.
        return filters[index].iconResId;
    }

    /**
     * 获取滤镜文件路径
     *
     * @param index 索引
     * @return 滤镜文件路径
     */
    @Override
    public String getFilterPath(int index) {
        // Returns the filter file path; empty for the "none" entry.
        return filters[index].path;
    }

    /**
     * 获取描述
     *
     * @param index 索引
     * @return 描述
     */
    @Override
    public String getDescription(int index) {
        return null;
    }

    /**
     * 获取序号
     *
     * @param index 序号
     * @return 序号
     */
    @Override
    public int getOrder(int index) {
        return 0;
    }
}
