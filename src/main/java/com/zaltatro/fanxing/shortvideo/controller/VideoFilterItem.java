/*
 * A mutable bean for one filter entry: a name, an icon resource id, an AR path and a folder path,
 * each with a getter and setter.
 */
package com.zaltatro.fanxing.shortvideo.controller;

public class VideoFilterItem {

    private String name;
    /**
     * iconRes stays 0 and the String fields stay null until their setters run.
     */
    private int iconRes;
    private String arPath;
    private String folderPath;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public String getArPath() {
        return arPath;
    }

    public void setArPath(String arJson) {
        this.arPath = arJson;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }
}
