package com.zaltatro.fanxing.category.entity;

/**
 * One row of the category page: its view type, its place within its own section (row number,
 * or the item's position in the video list) and how many entries a row of it shows.
 */
public class ItemPosition {

    public final int type;
    public final int index;
    public final int rowSize;

    public ItemPosition(int type, int index, int rowSize) {
        this.type = type;
        this.index = index;
        this.rowSize = rowSize;
    }
}
