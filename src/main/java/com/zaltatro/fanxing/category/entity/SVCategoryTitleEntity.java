package com.zaltatro.fanxing.category.entity;

import com.zaltatro.shortvideo.common.init.Initable;

/**
 * The title row of a category page section; tapping it opens the section's full list.
 */
public class SVCategoryTitleEntity implements Initable {

    public enum TitleType {
        DayMv,
        MusicMv,
        Topic
    }

    public final String title;
    public final TitleType type;

    public SVCategoryTitleEntity(String title, TitleType type) {
        this.title = title;
        this.type = type;
    }
}
