/*
 * Holds one filter choice: its icon and raw resource ids, its display name, and the file path its
 * raw resource is copied to.
 */
package com.zaltatro.fanxing.shortvideo.controller.entity;

public class FilterItem {
    public int iconResId;
    public int rawResId;
    public String name;
    public String path;

    public FilterItem(int iconResId, int rawResId, String name, String path) {
        this.iconResId = iconResId;
        this.rawResId = rawResId;
        this.name = name;
        this.path = path;
    }
}
